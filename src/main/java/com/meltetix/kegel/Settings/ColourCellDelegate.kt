/*
 * Callbacks that a ColourPreference calls on its host after the user picks a colour.
 */
package com.meltetix.kegel.Settings

interface ColourCellDelegate {
    fun recreateParentActivity()
    fun showDemoAlertIfNecessary()
    fun refreshShowDemoAlertIfNecessary()
}
