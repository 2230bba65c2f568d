package com.nd.pad.icr.utils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * The image loader's disk cache (ImageCacheUtil): files in cacheDir, or in reserveDir when cacheDir
 * can't be used, named by the generator.
 */
public class ImageDisckCashe extends UnlimitedDiskCache {
    public ImageDisckCashe(File cacheDir, File reserveDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveDir, fileNameGenerator);
    }
}
