/*
 * A lazily created singleton that derives a properties path from the default locale, loads it
 * through the class loader, and serves lookups from a HashMap. When the locale's file is missing,
 * it falls back to the en-GB file. reloadLanguageResource re-reads only when the derived path
 * differs from the last one. getValue returns null before any file has loaded and for unknown
 * keys.
 */
package com.evrotia.goads.ui;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * 功能简述:国际化资源文件装载类
 * 功能详细描述: 本类采用单例实现,区域语言变量修改时，必须调用本类中的reloadLanguageResource()来实现资源重新加载
 */
public class InternationalUtil {
    /**
     * The shared instance is created on the first getInstance call.
     */
    private static InternationalUtil internationalUtil = null;

    // 国际化资源文件包的根目录
    private String LANGUAGE_RESOURCE_ROOTPATH = "assets"
            + File.separator;

    private final String SUFFIX = ".properties";

    // 默认的国际化资源文件路径
    private String DEFAULT_LANGUAGE_RESOURCE_PATH = LANGUAGE_RESOURCE_ROOTPATH + "language-en-GB" + SUFFIX;

    // 当前国际化资源文件路径
    private String mlanguageFilePath;

    // 本地配置的资源内容
    private HashMap<String, String> languageResourceHashMap;

    private InternationalUtil() {
        mlanguageFilePath = getLanguageResourceFilePathByLocale(Locale.getDefault());
        // 装载本地资源
        loadLanguageResource(mlanguageFilePath);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized InternationalUtil getInstance() {
        if (internationalUtil == null) {
            internationalUtil = new InternationalUtil();
        }
        return internationalUtil;
    }

    /**
     * 根据当前的语言环境取得相应的属性国际化配置文件
     *
     * @param locale
     *            当前SDK的语言环境
     * @return 属性文件路径
     */
    private String getLanguageResourceFilePathByLocale(Locale locale) {

        StringBuffer languageSB = new StringBuffer();
        // A null locale goes straight to the English default path.
        if (locale == null) {
            languageSB.append(DEFAULT_LANGUAGE_RESOURCE_PATH);
        } else {
            languageSB.append(LANGUAGE_RESOURCE_ROOTPATH).append("language-");
            // A French locale for France gives "fr" and "FR", so the path is
            // assets/language-fr-FR.properties; a locale with an empty country gives
            // "language-fr-.properties", which then falls back to the default.
            languageSB.append(String.format("%s-%s", locale.getLanguage(), locale.getCountry()));
            languageSB.append(SUFFIX);
           
        }

        return languageSB.toString();
    }

    /**
     * 加载国际化语言配置文件到HashMap
     *
     * @param filePath 资源文件路径
     *            配置文件
     */
    private void loadLanguageResource(final String filePath) {

        // 使用ClassLoader加载properties配置文件生成对应的输入流
        ClassLoader classLoader = InternationalUtil.class.getClassLoader();
        // The path is resolved on the class path under the assets prefix.
        InputStream in = classLoader.getResourceAsStream(filePath);

        // 找不到对应语言的配置文件，启用默认的英文语言资源
        if (in == null) {
            in = classLoader.getResourceAsStream(DEFAULT_LANGUAGE_RESOURCE_PATH);
            if (in == null) {
                // If neither file exists, the current map is kept, so earlier strings remain, or
                // getValue stays null if nothing has loaded yet.
                return;
            }
        }

        try {
            // 使用properties对象加载输入流
            Properties properties = new Properties();
            properties.load(in);
            // 获取key对应的value值
            languageResourceHashMap = new HashMap<String, String>();
            Iterator<Object> iterator = properties.keySet().iterator();
            Object key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // Properties read from a file hold only String keys and values, so these casts
                // hold.
                languageResourceHashMap.put((String) key, (String) properties.getProperty((String) key));
            }
        } catch (IOException e) {
            System.out.println("装载资源文件出错~！");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    System.out.println("装载国际化资源，关闭输入流时出错~！");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过key取得配置文件对应的value值
     *
     * @param key
     *            key,国际化配置文件对应的key值
     * @return 返回配置文中对应的key值
     */
    public String getValue(final String key) {
        // The map is null until a file has been loaded successfully.
        if (languageResourceHashMap == null) {
            return null;
        }

        return languageResourceHashMap.get(key);
    }

    /**
     * 重新加载资源文件
     */
    public void reloadLanguageResource(Context context) {
        String path = getLanguageResourceFilePathByLocale(Locale.getDefault());
        // 只有语言发生变化时才重新加载资源
        if (mlanguageFilePath == null || !mlanguageFilePath.equals(path)) {
            mlanguageFilePath = path;
            loadLanguageResource(mlanguageFilePath);
        }
    }
}
