/*
 * Builds a new fixed list of three Expo unimodule packages (constants, file system and image
 * loader) on each call, for the React Native host to use.
 */
package com.bradelor.android.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.imageloader.ImageLoaderPackage;

import java.util.Arrays;
import java.util.List;

import org.unimodules.core.interfaces.Package;

/**
 * Generated list of the Expo packages exposed to ReactNative.
 */
public class BasePackageList {
  public List<Package> getPackageList() {
    return Arrays.<Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new ImageLoaderPackage()
    );
  }
}
