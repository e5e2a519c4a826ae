/*
 * Callbacks for delegating back handling to a host with a drawer.
 */
package belrovan.blogger.util.listener

interface DrawerStateListener {
    fun onBackButtonPressed()
    fun isDrawerOpen(): Boolean
}
