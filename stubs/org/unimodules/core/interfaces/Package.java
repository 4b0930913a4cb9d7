// Stand-in for Expo unimodules (their JavaScript and native parts cannot run here): only what this app calls.
package org.unimodules.core.interfaces;

/** An Expo package; these offer no module here. */
public interface Package {
}
