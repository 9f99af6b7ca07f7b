// Stand-in for Fabric's io.fabric.sdk.android.Kit, the base of kits such as Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
