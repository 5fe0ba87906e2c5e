/*
 * Result holder for FileUtils.getStringCache, carrying the file's text.
 */
package cn.zenvabex.bc.utils;

/**
 * The text of one cache file.
 */
public class CacheFile {

    public String fileContent;
}
