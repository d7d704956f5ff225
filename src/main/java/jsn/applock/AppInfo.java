/*
 * Plain data holder for one app entry: label, type, package name and icon name, all set through
 * setters; only the label and the icon name have getters here.
 */
package jsn.applock;

public class AppInfo {

    String label;
    String appType;
    String packageName;
    String iconName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public String getIconName() {
        return iconName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
