/*
 * Feeds a view pager a fixed list of fragments and titles each tab from its family's name. Item
 * ids and positions are derived from the list, so a changed list can be reloaded.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.repair.FragmentFamilyDevice

class MyFragmentPagerAdapter(
    var context: Context,
    fm: FragmentManager,
    var list: List<androidx.fragment.app.Fragment>
) : androidx.fragment.app.FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = list[position]

    override fun getCount() = list.size

    /**
     * Casts the page to FragmentFamilyDevice, so any other fragment type throws here. Names over
     * six characters are cut: an 8-character name yields its first 6 plus "...".
     */
    override fun getPageTitle(position: Int): CharSequence? {
        var title = (list[position] as FragmentFamilyDevice).mFamilyEntity?.familyName
        // A name equal to this literal is swapped for the localized user_family string.
        title = if (title == "我的家庭") {
            context.getString(R.string.user_family)
        } else {
            title
        }
        title = if (title != null && title.count() > 6) {
            title.substring(0, 6) + "..."
        } else {
            title
        }
        return title
    }

    override fun getItemId(position: Int): Long = list[position].hashCode().toLong()

    /**
     * Returning POSITION_NONE for a fragment no longer in the list lets notifyDataSetChanged drop
     * its page.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if (list.contains(`object`)) list.indexOf(`object`) else POSITION_NONE
    }
}
