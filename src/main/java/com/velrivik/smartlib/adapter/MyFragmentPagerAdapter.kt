package com.velrivik.smartlib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.velrivik.smartlib.ui.scene.FragmentRoomDevice

/** The device picker's room pages; each title is its room's name. The list is rebuilt on each load. */
class MyFragmentPagerAdapter(fm: FragmentManager, private val list: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = list[position]

    override fun getCount() = list.size

    override fun getPageTitle(position: Int): CharSequence? =
        (list[position] as? FragmentRoomDevice)?.mFamilyRoomEntity?.roomName

    /**
     * Ids come from each fragment's hash, so rebuilt fragments get new ids instead of reusing old
     * pages.
     */
    override fun getItemId(position: Int) = list[position].hashCode().toLong()

    /**
     * Fragments no longer in the list report POSITION_NONE, so notifyDataSetChanged drops their
     * pages.
     */
    override fun getItemPosition(any: Any) = if (list.contains(any)) POSITION_UNCHANGED else POSITION_NONE
}
