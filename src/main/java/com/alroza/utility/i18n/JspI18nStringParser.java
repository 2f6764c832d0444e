/*
 * Appends one key=value line to a fixed English properties file on each call. The file is opened
 * in append mode and closed every time, so repeated calls add lines in call order and never
 * rewrite earlier entries.
 */
package com.alroza.utility.i18n;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 将 key=value 追加写入国际化资源文件
 */
public class JspI18nStringParser {
    public static void writeF(String value, String key){
        String filePath = "C:\\project\\ppbe-2.0-i18n\\center\\webui\\resources\\ApplicationMessages_en.properties";
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
        try {
            fos = new FileOutputStream(filePath,true);
            osw = new OutputStreamWriter(fos);
            // The key and value are written exactly as given, with no escaping, in the platform
            // default charset, since the writer is built without one.
            osw.write(key + "=" + value + "\n");
            osw.close();
        } catch (Exception e) {
            Logger.println(e);
        }finally {
            idleResourceUtil.cleanUp(osw);
        }
    }
}
