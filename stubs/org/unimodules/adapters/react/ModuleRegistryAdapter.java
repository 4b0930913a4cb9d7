// Stand-in for Expo unimodules (their JavaScript and native parts cannot run here): only what this app calls.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;

/** Hands the Expo modules to React Native as a package; there are none here. */
public class ModuleRegistryAdapter implements ReactPackage {
    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    }
}
