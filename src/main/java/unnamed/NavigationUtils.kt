/*
 * Turns an activity's manifest-declared parent into an explicit intent.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object NavigationUtils {

    /**
     * An intent for the parent activity that the manifest declares for [componentName], or null
     * when none is declared.
     *
     * @throws PackageManager.NameNotFoundException if the component is unknown.
     */
    fun getParentActivityIntent(context: Context, componentName: ComponentName): Intent? {
        val info = context.packageManager.getActivityInfo(componentName, 0)
        val parentName = info.parentActivityName ?: return null
        // The parent's class name is paired with the child's package name, so the intent always
        // targets the child's own package.
        return Intent().setComponent(ComponentName(componentName.packageName, parentName))
    }
}
