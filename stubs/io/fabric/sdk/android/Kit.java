// Stand-in for Fabric (io.fabric.sdk.android, not served here): only the members this app calls.
package io.fabric.sdk.android;

public abstract class Kit {
}
