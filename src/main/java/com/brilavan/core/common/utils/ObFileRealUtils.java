/*
 * Loads a Base64-encoded name-mapping file from assets into two tables and answers lookups against
 * them. The constructor tries a fixed asset path first, then a path hashed from the project id. It
 * parses lines of the form left -> right: unindented lines map a class or module key, and lines
 * indented by four spaces map a method under the most recent class key. Only the first getInstance
 * call reads the file, and lookups fall back to the key itself or to "". isExistModule also checks
 * the wbVersions asset folder.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

public class ObFileRealUtils {
    private static final String TAG = "ObFileRealUtils";
    String resourcePath = "a/x/c/agcruis";
    private static ObFileRealUtils instance;
    /**
     * Class-level entries; both key and value have every space removed.
     */
    HashMap<String, String> mappingTable = new HashMap<>();
    /**
     * Per-class method entries; keys keep their four-space indent and inner spacing, and values
     * keep the text after the arrow unchanged, including its leading space.
     */
    HashMap<String, HashMap> methodMappingTable = new HashMap<>();

    private ObFileRealUtils(Context context) {
        String resourceFileData = getResourceFileData(resourcePath, context);
        if (TextUtils.isEmpty(resourceFileData)) { //如果没有这个文件 则读取项目id文件
            String appId = AppInfoUtil.get_prjid(context);
            String appIdPath = toHashedPath(appId);
            resourceFileData = getResourceFileData(appIdPath, context);
        }

        // The empty check runs on the decoded text; if that text is empty, both tables stay empty
        // and every lookup falls back.
        resourceFileData = new String(Base64.decode(resourceFileData));
        if (!TextUtils.isEmpty(resourceFileData)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(resourceFileData.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));

            String key=""; //记录key
            try {
                while (reader.ready()) {
                    String readLine = reader.readLine();
                    if (!TextUtils.isEmpty(readLine)) {
                        // Lines that do not split into exactly two parts on "->" are skipped. An
                        // indented line seen before any class line fails the key check and is
                        // stored as a class entry.
                        String[] split = readLine.split("->");
                        if (split != null && split.length == 2) {
                            if (split[0].startsWith("    ") && key != "") { //如果是方法mapping
                                HashMap tempHash = null;
                                if (!methodMappingTable.containsKey(key)) {
                                    tempHash = new HashMap();
                                    methodMappingTable.put(key, tempHash);
                                } else {
                                    tempHash = methodMappingTable.get(key);
                                }
                                tempHash.put(split[0], split[1]);
                            } else { //如果是类文件mapping
                                key = split[0].replaceAll(" ", "");
                                mappingTable.put(key, split[1].replaceAll(" ", ""));
                            }
                        }
                    }

                }
            } catch (IOException e) {

            }
        }
    }

    private String toHashedPath(String s) {
        String md5 = MD5Util.encrypt(s);
        // Splits an MD5 hex digest into directories of one character, one character and the rest:
        // a digest starting "3fa" gives "3/f/a…".
        return md5.substring(0, 1) + "/" + md5.substring(1, 2) + "/" + md5.substring(2);
    }

    /**
     * Only the first call builds the instance, so Context arguments on later calls are ignored.
     */
    public static ObFileRealUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ObFileRealUtils(context);
        }
        return instance;
    }

    public static String getResourceFileData(String filePath, Context context) {
        if (context == null) {
            return "";
        }
        String content = "";
        AssetManager assetManager = context.getAssets();
        StringBuilder result = new StringBuilder();
        // Lines are appended without separators, so line breaks are dropped; a null context or any
        // IOException, such as a missing asset, gives "".
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assetManager.open(filePath)))) {
            while (in.ready()) {
                result.append(in.readLine());
            }
            content = result.toString();
        } catch (IOException e) {
        }

        return content;
    }

    //获取混淆后的值
    public String getMappingPath(String preKey) {
        if (mappingTable.containsKey(preKey)) {
            return mappingTable.get(preKey);
        }
        return preKey;
    }

    //获取混淆后的值
    public String getMappingPath(String preKey, boolean isExact) {
        LogUtil.e("","key->"+preKey+""+isExact);
        // Non-exact mode compares only the first two dash-separated parts, so "g-a-1" finds a
        // table key "g-a-2". Keys are tried in HashMap order, so which of several matches wins is
        // unspecified; with no match, preKey itself is returned.
        if(!isExact){
            for (Iterator<String> iterator = mappingTable.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if(key.contains("-") && preKey.contains("-")){
                    LogUtil.e("","key1->"+key);
                    String[] currentSplit = preKey.split("-");
                    String[] confSplit = key.split("-");
                    if(currentSplit.length >= 2 && confSplit.length >= 2){
                        if (currentSplit[0].equals(confSplit[0]) && currentSplit[1].equals(confSplit[1])) {
                            return mappingTable.get(key);
                        }
                    }
                }
            }
        }else{
            if (mappingTable.containsKey(preKey)) {
                return mappingTable.get(preKey);
            }
        }

        return preKey;
    }

    //获取方法的混淆后的值
    public String getMethodMappingPath(String className, String methodName){
        if(TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)){
            return "";
        }
        if (methodMappingTable.containsKey(className)) {
            HashMap methodHash =  methodMappingTable.get(className);
            for (Iterator iterator = methodHash.keySet().iterator(); iterator.hasNext(); ) {
                String methodStr = (String)iterator.next();
                // Substring match against the full method line, tried in HashMap order, so a short
                // name can match a longer one. Unlike getMappingPath, a miss returns "".
                if(methodStr.contains(methodName)){ //简单处理，满足不了再2处理
                    return (String)methodHash.get(methodStr);
                }
            }
        }else{
            return "";
        }
        return "";
    }

    //获取方法的混淆后的值
    public String getMethodMappingPath(String className, String methodName, String paramsList){
        if(TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)){
            return "";
        }
        if (methodMappingTable.containsKey(className)) {
            HashMap methodHash =  methodMappingTable.get(className);
            StringBuffer methodBuffer = new StringBuffer();
            String methodStr = "";

            if(!TextUtils.isEmpty(paramsList)){ //方法带参数
                // paramsList is the return type followed by the parameter types, rebuilt into the
                // table's key form: "int" gives "    int name() ", "int,String" gives "    int
                // name(String) ", and "void,int,long" gives "    void name(int, long) ". Parts are
                // not trimmed, so their spacing must match the mapping file.
                String[] paramsArr = paramsList.split(",");
                if(paramsArr.length <= 2){ //只有返回类型时参数为空
                    methodStr = "    " + paramsArr[0] + " " + methodName + "(" + (paramsArr.length == 2 ? paramsArr[1] : "") + ") ";
                    methodBuffer.append(methodStr);
                }else{
                    for(int i = 0; i < paramsArr.length; i++){
                        String str=paramsArr[i];
                        if(i==0){
                            str = "    " + str + " ";
                        }else if(i==1){
                            str = methodName + "(" + str + ", ";
                        }else{
                            if(i == paramsArr.length - 1){//最后一个参数
                                str = str + ") ";
                            }else{
                                str = str + ", ";
                            }
                        }
                        methodBuffer.append(str);
                    }
                }
            }else{ //方法无参数
                //格式："    void " + methodName + "() "
                methodStr = "    void " + methodName + "() ";
                methodBuffer.append(methodStr);
            }
            LogUtil.e(TAG, "methodBuffer->" + methodBuffer);
            for (Iterator iterator = methodHash.keySet().iterator(); iterator.hasNext(); ) {
                String methodKey = (String)iterator.next();
                LogUtil.e(TAG, "key->" + methodKey);
                // Exact equality, so a key that differs in any space or type spelling misses and
                // "" is returned.
                if(methodKey.equals(methodBuffer.toString())){ //简单处理，满足不了再写2副
                    return (String)methodHash.get(methodKey);
                }
            }
        }else{
            return "";
        }
        return "";
    }

    public boolean isExistModule(Context appContext, String moduleName){
        // A name without ":" is always false.
        if(moduleName.contains(":")){
            String[] moduleArr = moduleName.split(":");
            String preKey = moduleName.replaceAll(":", "-");
            String moduleKey = "";
            // Two parts such as "g:a" are matched loosely on the first two parts; three or more
            // use an exact lookup on the first three parts, while preKey keeps every part.
            if(moduleArr.length == 2){
                moduleKey = getMappingPath(moduleArr[0] + "-" + moduleArr[1], false);
            }else{
                moduleKey = getMappingPath(moduleArr[0] + "-" + moduleArr[1] + "-" + moduleArr[2], true);
            }

            LogUtil.e(TAG, preKey + "<-key->" + moduleKey);
            if(TextUtils.isEmpty(moduleKey) || moduleKey.equals(preKey)){//未配置混淆文件,判断assets下是否存在wbVersions文件夹
                AssetManager assetManager = appContext.getAssets();
                String[] wbVersions = null;
                try {
                    wbVersions = assetManager.list("wbVersions");
                    // Here a module exists when any wbVersions entry contains preKey as a
                    // substring; an empty or unreadable folder falls through to false.
                    if(wbVersions != null && wbVersions.length > 0 ){
                        boolean isExist = false;
                        for(String content : wbVersions){
                            LogUtil.e(TAG, "module->" + content);
                            if(content.contains(preKey)){
                                isExist = true;
                            }
                        }
                        return isExist;
                    }
                } catch (IOException e) {
                }
            }else{
                // A mapping that differs from preKey counts as present without any asset check.
                return true;
            }
        }

        return false;
    }
}
