package com.nostra13.universalimageloader.cache.disc.naming;

import java.io.File;

/**
 * 磁盘缓存文件名: 图片地址的 MD5. 本地文件(file://)的地址加上文件的修改时间,
 * 文件被替换后会得到新的缓存, 不再显示旧图.
 */
public class FileNameLastModifiedCenerator implements FileNameGenerator {

    private static final String FILE_SCHEME = "file://";

    private final FileNameGenerator mMd5 = new Md5FileNameGenerator();

    @Override
    public String generate(String imageUri) {
        String key = imageUri;
        if (imageUri.startsWith(FILE_SCHEME)) {
            key = imageUri + "#" + new File(imageUri.substring(FILE_SCHEME.length())).lastModified();
        }
        return mMd5.generate(key);
    }
}
