// Stand-in for Expo unimodules (their JavaScript and native parts cannot run here): only what this app calls.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

/** Would build the Expo modules of the packages; the Expo packages here offer none. */
public class ReactModuleRegistryProvider {
    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
    }
}
