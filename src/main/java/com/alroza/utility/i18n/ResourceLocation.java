/*
 * Holds fixed file path constants used as inputs and outputs for properties-file processing. The
 * first group points at message resource files in several source modules, and the second group
 * names files for successive merge steps.
 */
package com.alroza.utility.i18n;

public class ResourceLocation {
    /**
     * Each of these paths is an absolute Windows path. Backslashes are doubled because they are
     * escapes in Java string literals.
     */
    public static final String AGENT_CORE_RES = "D:\\src\\ppbe\\branches\\Jakarta\\agent\\core\\src\\com\\cyberpowersystems\\ppbe\\agent\\core\\messages.properties";
    public static final String AGENT_WEB_RES = "D:\\src\\ppbe\\branches\\Jakarta\\agent\\webui\\resources\\ApplicationMessages.properties";
    public static final String SLAVE_CORE_RES = "D:\\src\\ppbe\\branches\\Jakarta\\slave\\core\\src\\com\\cyberpowersystems\\ppbe\\slave\\core\\messages.properties";
    public static final String SLAVE_WEB_RES = "D:\\src\\ppbe\\branches\\Jakarta\\slave\\webui\\resources\\ApplicationMessages.properties";
    public static final String CENTER_CORE_RES = "D:\\src\\ppbe\\branches\\Jakarta\\center\\core\\src\\com\\cyberpowersystems\\ppbe\\center\\core\\messages.properties";
    public static final String CENTER_WEB_RES = "D:\\src\\ppbe\\branches\\Jakarta\\center\\webui\\resources\\ApplicationMessages.properties";
    public static final String DAEMON_RES = "D:\\src\\ppbe\\branches\\Jakarta\\daemon\\webui\\resources\\messages.properties";

    /**
     * The merge files sit at the drive root. TARGET_RES below is set to MERGE_GATHER_LOSS, so code
     * reading TARGET_RES gets that file.
     */
    public static final String MERGE_STEP_ONE = "D:\\messagesU.properties";
    public static final String MERGE_STEP_TWO = "D:\\messagesT.properties";
    public static final String MERGE_STEP_THREE = "D:\\messagesF.properties";
    public static final String MERGE_GATHER_LOSS = "D:\\messagesLoss.properties";
    public static final String MERGE_TRANSLATIONS = "D:\\translations.properties";

    // 需要处理的目标文件
    public static final String TARGET_RES = MERGE_GATHER_LOSS;
}
