/*
 * Names disk-cache files for image URIs by delegating to FileUtils.getFileName on the URI.
 */
package com.nd.pad.icr.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 图片URL文件名生成器
 *
 */
public class ImageUrlFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return FileUtils.getFileName(imageUri);
    }
    
}
