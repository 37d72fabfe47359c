/*
 * Helper routines for the locally cached push data. They read the date inside a version string and
 * test whether it is today, and they delete dated cache files over a past window. They also build
 * a random four-digit number, serialize a pushable to a file and read it back, and save and load
 * the bo-name to version map. The version map is stored as text lines of bo name,
 * CACHEFILE_VERSION_SPLIT and version; writeVersionToLocalFile produces exactly the lines that
 * readVersionFromLocalFile parses.
 */
package com.taobao.common.category.util;

import com.taobao.common.category.config.CatServerConstant;
import com.taobao.common.category.remote.IPushable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *<pre>
 * 工具类；
 *</pre>
 */
public class DataLoaderExcutorUtil {
    
    static Log log=LogFactory.getLog(DataLoaderExcutorUtil.class);    
    
    /**
     * Returns the version's date as yyyy-MM-dd, or null for a blank or unparseable version.
     */
    public static String getVersionDateFromVersion(String version){
        if(null==version || version.trim().isEmpty()){
            return null;
        }
        // Only the text before the first semicolon is parsed when the version has several parts.
        // Without a semicolon the whole, untrimmed version string is parsed instead.
        String[] versionSplits=version.trim().split(";");
        String versionDateAll=version;
        if(versionSplits.length>1){
            versionDateAll=versionSplits[0];
        }
        Date  dateFormer=null;
        try{
            // Parse errors are swallowed, so a malformed version yields null rather than an
            // exception.
            dateFormer=CalendarUtil.toDate(versionDateAll, CatServerConstant.VERION_SIMPLE_DATEFORMAT);
        }catch(Exception e){
            
        }
        if(null==dateFormer){
            return null;
        }
        return CalendarUtil.toString(dateFormer, "yyyy-MM-dd");
    }
    
    /**
     * Compares only the day against the current date in the default time zone; a version whose
     * date cannot be read counts as not today.
     */
    public static boolean isVersionToday(String version){
        String dateFormerStr=getVersionDateFromVersion(version);
        if(null==dateFormerStr || dateFormerStr.trim().isEmpty()){
            return false;
        }
        if(!dateFormerStr.equals(CalendarUtil.toString(new Date(), "yyyy-MM-dd"))){
            return false;
        }
        return true;
    }
    
    /**
     * 对本地缓存的文件进行清理；
     */
    public static void tidyCachedFiles(String folderPath,String boName){
        // Walks each day from 45 days ago through 3 days ago inclusive, which is 43 days. For each
        // day it deletes five possible cache file variants named boName_yyyy-MM-dd plus a suffix.
        // Files from the last two days and today are kept, and files older than 45 days are never
        // reached.
        Date date = new Date();
        Date dateEnd=CalendarUtil.addDate(date, -3);
        Date dateStart=CalendarUtil.addDate(date, -45);
        Date dateTmp= dateStart;
        while(true){
            boolean isEndDay=false;
            // The loop stops on the day whose formatted date equals the end day, so it ends only
            // after that day's files have been handled.
            if(CalendarUtil.formatDate(dateTmp, "yyyy-MM-dd").equals(CalendarUtil.formatDate(dateEnd, "yyyy-MM-dd"))){
                isEndDay=true;
            }
            String dataVersionStr = CalendarUtil.formatDate(dateTmp, "yyyy-MM-dd");
            String versionDateSuffix = "_" + dataVersionStr;
            String cacheDataFilePath = folderPath + File.separator + boName+ versionDateSuffix + CatServerConstant.CACHEFILE_DATE_SUFFIX;
            String cacheDataCsDOBeanFilePath=folderPath + File.separator + boName+ versionDateSuffix+CatServerConstant.CACHEFILE_DATE_DOBEAN_SUFFIX;
            String cacheDataClientDoBeanFilePath=folderPath + File.separator + boName+ versionDateSuffix+CatServerConstant.CACHEFILE_DATE_DOBEAN_CLIENT_SUFFIX;
            
            // Each deletion has its own try block, so a failure on one file does not stop the
            // others. The result of delete is not checked.
            try{
                File file=new File(cacheDataFilePath);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
                
            }
            try{
                File file=new File(cacheDataCsDOBeanFilePath);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
                
            }
            try{
                File file=new File(cacheDataClientDoBeanFilePath);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
                
            }
            String cacheDataPlainFilePath = folderPath + File.separator + boName+ versionDateSuffix + ".csdat";
            String cacheDataPlainDOBeanFilePath = folderPath + File.separator + boName+ versionDateSuffix+".csdodat";
            try{
                File file=new File(cacheDataPlainFilePath);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
                
            }
            try{
                File file=new File(cacheDataPlainDOBeanFilePath);
                if(file.exists()){
                    file.delete();
                }
            }catch(Exception e){
                
            }
            if(isEndDay){
                break;
            }
            dateTmp=CalendarUtil.addDate(dateTmp, 1);
        }
    }
    
    /**
     * 生成4位随机数：以1开头，后三位为1-8，比如1358。
     */
    public static int getRandomFourNumber() {
        int oneNumber = -1;
        int twoNumber = -1;
        int threeNumber = -1;
        String numberText = null;
        Random rand = new Random();
        // rand.nextInt() % 9 ranges from -8 to 8, so these loops redraw until the value is
        // positive, giving digits 1 to 8. The result therefore lies between 1111 and 1888; for
        // example, digits 3, 5 and 8 give "1358", which is 1358.
        while (oneNumber <= 0) {
            oneNumber = rand.nextInt() % 9;
        }
        while (twoNumber <= 0) {
            twoNumber = rand.nextInt() % 9;
        }
        while (threeNumber <= 0) {
            threeNumber = rand.nextInt() % 9;
        }
        numberText = "1" + String.valueOf(oneNumber) + String.valueOf(twoNumber) + String.valueOf(threeNumber);
        return Integer.parseInt(numberText);
    }
    
    /**
     * Returns the deserialized object, or null after logging when the read fails with an
     * IOException or ClassNotFoundException. Other exceptions propagate to the caller.
     */
    public static Object readFromLocalFile(String cacheDataFilePath){
        log.info("start : reading cached data from localFile:" + cacheDataFilePath);
        long timeStart=System.currentTimeMillis();

        Object obj = null;
        try {
            obj = CatIOUtil.readObjectFromFile(cacheDataFilePath);
        } catch (IOException e) {
            log.error("readFromLocalFile cacheDataFilePath = "+cacheDataFilePath+", error",e);
        } catch (ClassNotFoundException e) {
            log.error("readFromLocalFile cacheDataFilePath = "+cacheDataFilePath+", error",e);
        }

        long timeEnd=System.currentTimeMillis();
        log.info("end : reading cached data from localFile:" + cacheDataFilePath+", time eclipsed :"+(timeEnd-timeStart));
        return obj;
    }
    
    /**
     * Does nothing for a null pushable. An IOException is rethrown before the end log line, so
     * that line appears only when the write succeeded.
     */
    public static void writeDateToLocalFile(IPushable pushable,String cacheDataFilePath) throws IOException{
        if(null==pushable){
            return;
        }
        long timeStart=System.currentTimeMillis();
        log.info("start : write cached data to localFile:" + cacheDataFilePath);        
        try {
            CatIOUtil.writeObjectToFile(cacheDataFilePath, pushable);
        } catch (IOException e) {
            throw e;
        }
        log.info("end : write cached data to localFile:" + cacheDataFilePath+", time eclipsed :"+(System.currentTimeMillis()-timeStart));
        return;
    }
    
    public static void writeVersionToLocalFile(Map<String, String> pushDataVersion, String cacheVersionFilePath) throws IOException{        
        long timeStart=System.currentTimeMillis();
        log.info("start : write cached data to localFile:" + cacheVersionFilePath);
        StringBuilder pushDataVersionSB = new StringBuilder();
        // A null map produces empty content, which is still passed on to be written.
        if (null != pushDataVersion) {
            for (Map.Entry<String, String> pushDataVersionEntry : pushDataVersion.entrySet()) {
                pushDataVersionSB.append(pushDataVersionEntry.getKey());
                pushDataVersionSB.append(CatServerConstant.CACHEFILE_VERSION_SPLIT);
                pushDataVersionSB.append(pushDataVersionEntry.getValue());
                // Lines end with the platform separator; the reader trims each line, so a trailing
                // carriage return does not end up in the version.
                pushDataVersionSB.append(System.getProperty("line.separator"));
            }
        }
        
        CatIOUtil.writeStringToFile(pushDataVersionSB.toString(),cacheVersionFilePath);
        log.info("end : write cached data to from localFile:" + cacheVersionFilePath+", time eclipsed :"+(System.currentTimeMillis()-timeStart));        
    }
    
    /**
     * Read errors of any kind are swallowed. A missing file gives an empty map, and a failure
     * partway through keeps the lines already parsed.
     */
    public static Map<String, String> readVersionFromLocalFile(String cacheVersionFilePath) throws IOException{
        long timeStart=System.currentTimeMillis();
        log.info("start : read cached data to localFile:" + cacheVersionFilePath);
        Map<String,String> pushDataVersion=new HashMap<String, String>();
        BufferedReader br=null;
        try{
            br=new BufferedReader( new InputStreamReader(new FileInputStream(cacheVersionFilePath)));
            String line=br.readLine();
            while(line!=null){
                line=line.trim();
                // String.split treats the separator as a regular expression. Lines with fewer than
                // two parts are skipped and parts after the second are ignored, and for a repeated
                // bo name the last line wins.
                String[] boNameToVersion=line.split(CatServerConstant.CACHEFILE_VERSION_SPLIT);
                if(null!=boNameToVersion && boNameToVersion.length>=2){
                    pushDataVersion.put(boNameToVersion[0], boNameToVersion[1]);
                }
                line=br.readLine();
            }
        }catch(Exception e){
            
        }finally{
            // The reader is closed in finally, and errors on close are ignored.
            if(null!=br){
                try{br.close();}catch(Exception e){}
            }
        }        
        log.info("end : read cached data to from localFile:" + cacheVersionFilePath+", time eclipsed :"+(System.currentTimeMillis()-timeStart));
        return pushDataVersion;
    }
}
