package com.velrivik.devicelist.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity

/**
 * One page per room, titled by its name. The lists are shared with the caller and refilled there
 * before notifyDataSetChanged.
 */
class TabFragmentAdapter(
    private val fragments: List<Fragment>,
    private val rooms: List<FamilyRoomEntity>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    /**
     * rooms needs at least as many entries as fragments, since titles are matched by index.
     */
    override fun getPageTitle(position: Int): CharSequence? = rooms[position].roomName

    /** Ids come from fragment identity, so a new family's room fragments are not taken for the old ones. */
    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun getItemPosition(`object`: Any): Int =
        if (fragments.contains(`object`)) fragments.indexOf(`object`) else POSITION_NONE
}
