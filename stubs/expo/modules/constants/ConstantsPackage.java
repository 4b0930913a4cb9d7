// Stand-in for Expo unimodules (their JavaScript and native parts cannot run here): only what this app calls.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
