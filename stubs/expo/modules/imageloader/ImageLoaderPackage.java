// Stand-in for Expo unimodules (their JavaScript and native parts cannot run here): only what this app calls.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
