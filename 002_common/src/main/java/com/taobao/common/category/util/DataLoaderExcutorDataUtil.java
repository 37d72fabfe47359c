/*
 * Merges incremental pushed data into a whole snapshot map keyed by bo name, and flattens pushed
 * data into bo-name to do-name to entry maps for publishing. Each increment is deserialized
 * through ByteZipUtil and recorded in the increment cache, then sent by payload type to the
 * DataLoaderMessage or DoBeanListMessage merge. Each merge reads the current whole entry for the
 * same bo name and folds the increment into the deserialized whole object. It then stores that
 * object back, wrapped in a new PushDataObject that carries the increment's version. When no whole
 * entry of the matching type exists, the merge stores nothing and returns null.
 */
package com.taobao.common.category.util;

import com.taobao.common.category.dataloader.DataLoaderValidChecker;
import com.taobao.common.category.dataloader.impl.DataLoaderValidCheckerImpl;
import com.taobao.common.category.remote.DataLoaderMessage;
import com.taobao.common.category.remote.DoBeanListMessage;
import com.taobao.common.category.remote.IPushable;
import com.taobao.common.category.remote.PushDataObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 *<pre>
 * 增量数据的合并，增量数据对全量数据的合并。
 *</pre>
 */
public class DataLoaderExcutorDataUtil {
    
    static Log log=LogFactory.getLog(DataLoaderExcutorDataUtil.class);
    
    /**
     * Merges every non-null increment in pushDataIncreaseNewMap, in that map's iteration order,
     * through the single-entry overload; the merged results are not collected.
     */
    public static void mergeIncreaseToWhole(ConcurrentHashMap<String, IPushable> pushDataWhole,ConcurrentHashMap<String, IPushable> pushDataIncrease,Map<String, IPushable> pushDataIncreaseNewMap){
        for(Map.Entry<String, IPushable> entry:pushDataIncreaseNewMap.entrySet()){
            String boName=entry.getKey();
            IPushable pushableNewIncrease=entry.getValue();
            if(null==pushableNewIncrease){
                continue;
            }
            mergeIncreaseToWhole(pushDataWhole,pushDataIncrease,boName,pushableNewIncrease);            
        }
    }
    
    /**
     * Returns the merged whole object, or null when the payload is neither message type or no
     * matching whole entry exists. The version passed on to the merge is the increment's own
     * version, so the whole entry ends up carrying the latest increment's version.
     */
    public static Object mergeIncreaseToWhole(ConcurrentHashMap<String, IPushable> pushDataWhole,ConcurrentHashMap<String, IPushable> pushDataIncrease,String boName,IPushable pushableNewIncrease){
        if(null==pushableNewIncrease){
            return null;
        }        
        Object objectPushData=ByteZipUtil.convertIPushableToObject(pushableNewIncrease);
        //缓存到pushDataIncrease里面；
        if(null!=pushDataIncrease){
            // The increment is cached before any type check, so it is kept even when the merge
            // below returns null.
            pushDataIncrease.put(boName, pushableNewIncrease);
        }
        if(objectPushData instanceof DataLoaderMessage){
            DataLoaderMessage dataLoaderMessageNewIncrease=(DataLoaderMessage)objectPushData;
            return mergeDataLoaderMessageIncreaseToWhole(pushDataWhole,dataLoaderMessageNewIncrease,pushableNewIncrease.getVersion());
        }else if (objectPushData instanceof DoBeanListMessage){
            DoBeanListMessage doBeanListMessageNewIncrease=(DoBeanListMessage)objectPushData;
            return mergeDoBeanListMessageIncreaseToWhole(pushDataWhole,doBeanListMessageNewIncrease,pushableNewIncrease.getVersion());
        }
        return null;
    }
    
    /**
     * 合并增量数据到全量数据中。
     */
    public static DoBeanListMessage mergeDoBeanListMessageIncreaseToWhole(ConcurrentHashMap<String, IPushable> pushDataWhole,DoBeanListMessage doBeanListMessageIncreaseNew,String versionBO){        
        // The whole entry is looked up by the increment's bo name, so an increment for a bo with
        // no full snapshot loaded yet is dropped here.
        IPushable pushableOld=pushDataWhole.get(doBeanListMessageIncreaseNew.getBoName());
        Object objectPushData=ByteZipUtil.convertIPushableToObject(pushableOld);
        if(null==objectPushData){
            return null;
        }            
        // A whole entry of the other message type under the same bo name is left untouched.
        if(!(objectPushData instanceof DoBeanListMessage)){
            return null;
        }        
        DoBeanListMessage doBeanListMessageWhole=(DoBeanListMessage)objectPushData;
        // An increment with no do lists skips the loop but still reaches the rewrap below, so the
        // whole entry's version is bumped even though its contents are unchanged.
        if(null!=doBeanListMessageIncreaseNew && null!=doBeanListMessageIncreaseNew.getDoNameToDoBeanListMap() && !doBeanListMessageIncreaseNew.getDoNameToDoBeanListMap().isEmpty()){
            for(String doName:doBeanListMessageIncreaseNew.getDoNameToDoBeanListMap().keySet()){
                Map<String, Object> doListDetailWhole=doBeanListMessageWhole.getDoNameToDoBeanListMap().get(doName);
                Map<String, Object> doListDetailIncre=doBeanListMessageIncreaseNew.getDoNameToDoBeanListMap().get(doName);
                if(null!=doListDetailIncre && !doListDetailIncre.isEmpty()){
                    if(null==doListDetailWhole){
                        // A do name that is new to the whole snapshot takes the increment's map
                        // object itself rather than a copy of it.
                        doBeanListMessageWhole.getDoNameToDoBeanListMap().put(doName, doListDetailIncre);
                    }else{
                        // Keys in the increment overwrite matching keys and add new ones; nothing
                        // is removed. Example: whole {a:1, b:2} plus increment {b:3, c:4} gives
                        // {a:1, b:3, c:4}.
                        doListDetailWhole.putAll(doListDetailIncre);
                    }                    
                }
            }
        }
        // The result is rewrapped with the increment's version and replaces the old whole entry
        // under the bo name.
        IPushable  pushableNew=new PushDataObject(doBeanListMessageWhole,versionBO);
        pushDataWhole.put(doBeanListMessageWhole.getBoName(), pushableNew);
        return doBeanListMessageWhole;
    }
    
    /**
     * Merges rows table by table. Rows that pass the validity check are upserted by primary-key
     * value, and rows that fail it are removed from the whole table. Returns the merged whole
     * message, or null when no DataLoaderMessage whole entry exists for the bo name.
     */
    public static DataLoaderMessage mergeDataLoaderMessageIncreaseToWhole(ConcurrentHashMap<String, IPushable> pushDataWhole,DataLoaderMessage dataLoaderMessageIncreaseNew,String versionBO){
        DataLoaderValidChecker dataLoaderValidChecker=new DataLoaderValidCheckerImpl();
        
        IPushable pushableOld=pushDataWhole.get(dataLoaderMessageIncreaseNew.getBoName());
        Object objectPushData=ByteZipUtil.convertIPushableToObject(pushableOld);
        if(null==objectPushData){
            return null;
        }            
        if(!(objectPushData instanceof DataLoaderMessage)){
            return null;
        }
        
        DataLoaderMessage dataLoaderMessageWhole=(DataLoaderMessage)objectPushData;
        if(null!=dataLoaderMessageIncreaseNew && null!=dataLoaderMessageIncreaseNew.getDoToTableInfoMap() && !dataLoaderMessageIncreaseNew.getDoToTableInfoMap().isEmpty()){
            // Iterates the increment's per-do table info. Each entry is merged into the whole
            // table that has the same do name.
            for(DataLoaderMessage.DataLoaderMessageDO dataLoaderMessageDONew:dataLoaderMessageIncreaseNew.getDoToTableInfoMap().values()){//循环tables
                String doName=dataLoaderMessageDONew.getDoName();
                DataLoaderMessage.DataLoaderMessageDO dataLoaderMessageDOWhole=dataLoaderMessageWhole.getDoToTableInfoMap().get(doName);
                // A table absent from the whole snapshot is adopted as is, so its rows skip the
                // per-row validity check below.
                if(null==dataLoaderMessageDOWhole){
                    dataLoaderMessageWhole.getDoToTableInfoMap().put(doName, dataLoaderMessageDONew);
                    continue;
                }
                
                // Each row is keyed by its primary-key value. Example: an increment row with key
                // 17 that fails the check deletes key 17 from the whole table, and one that passes
                // replaces or adds key 17.
                for(Map.Entry<String,String[]> pkValToRowValue:dataLoaderMessageDONew.getPkValToRowValues().entrySet()){//循环每行数据
                    boolean isValid=true;
                    if(null!=dataLoaderValidChecker){
                        // The check receives the increment table's field names, so the row values
                        // are interpreted against the increment's column layout.
                        isValid=dataLoaderValidChecker.isValid(dataLoaderMessageDONew.getDoName(), dataLoaderMessageDONew.getFieldNames(), pkValToRowValue.getValue());
                    }
                    if(isValid){
                        dataLoaderMessageDOWhole.getPkValToRowValues().put(pkValToRowValue.getKey(), pkValToRowValue.getValue());
                        log.debug("merge increase date, row, doName = "+doName+", "+dataLoaderMessageDONew.getPkFieldNames()+" = "+pkValToRowValue.getKey());
                    }else{
                        dataLoaderMessageDOWhole.getPkValToRowValues().remove(pkValToRowValue.getKey());
                        log.debug("delete increase date, row, doName = "+doName+", "+dataLoaderMessageDONew.getPkFieldNames()+" = "+pkValToRowValue.getKey());
                    }
                }
            }
        }
        
        // The whole entry is rewritten even when nothing changed, stamping it with the increment's
        // version.
        IPushable  pushableNew=new PushDataObject(dataLoaderMessageWhole,versionBO);
        pushDataWhole.put(dataLoaderMessageIncreaseNew.getBoName(), pushableNew);
        return dataLoaderMessageWhole;
    }

    /**
     * Returns null for a null input and otherwise a map in the input's key order. Entries whose
     * value is null, of another type, or converted to null are left out. A DoBeanListMessage
     * contributes its own do map object, not a converted copy.
     */
    public static Map<String, Map<String, Map<String, Object>>> getPublishDataByDataLoaderMessage(
            Map<String, Object> boToDoInfoMap, boolean isNeedValidCheck) {
        Map<String, Map<String, Map<String, Object>>> boNameToDoMap = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
        if (null==boToDoInfoMap) {
            return null;
        }
        long timeStart = System.currentTimeMillis();
        log.warn("start : (Client)getPublishDataByDataLoaderMessage");
        Set<String> boNameSet = new LinkedHashSet<String>();
        // Keys are snapshotted into an ordered set before the loop, which keeps the input's
        // iteration order for the result.
        boNameSet.addAll(boToDoInfoMap.keySet());
        for (String boName : boNameSet) {
            Object objectPushData = boToDoInfoMap.get(boName);
            if (null == objectPushData) {
                continue;
            }
            Map<String, Map<String, Object>> doNameToDoMap = null;
            if (objectPushData instanceof DataLoaderMessage) {
                DataLoaderMessage dataLoaderMessage = (DataLoaderMessage) objectPushData;
                doNameToDoMap = DOJavaBeansUtil.convertBoValueToDoList(dataLoaderMessage, true,isNeedValidCheck);
            } else if (objectPushData instanceof DoBeanListMessage) {
                DoBeanListMessage doBeanListMessage = (DoBeanListMessage) objectPushData;
                doNameToDoMap = doBeanListMessage.getDoNameToDoBeanListMap();
            }
            if(null!=doNameToDoMap){
                boNameToDoMap.put(boName, doNameToDoMap);
            }
        }

        // The elapsed milliseconds are logged at warn level, so they appear even when info logging
        // is off.
        log.warn("end : (Client)getPublishData, time eclipsed :" + (System.currentTimeMillis() - timeStart));
        return boNameToDoMap;
    }
    
    
    /**
     * Does the same flattening for raw pushables: every non-null pushable goes through
     * DOJavaBeansUtil with the same flags. Null pushables and null conversions are skipped, and a
     * null input map gives null.
     */
    public static Map<String, Map<String, Map<String, Object>>> getPublishDataByPushable(
            Map<String, IPushable> boToPushDataMap, boolean isNeedValidCheck) {
        Map<String, Map<String, Map<String, Object>>> boNameToDoListMap = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
        if (null==boToPushDataMap) {
            return null;
        }
        long timeStart = System.currentTimeMillis();
        log.warn("start : (Client)getPublishDataByPushable");
        Set<String> boNameSet = new LinkedHashSet<String>();
        boNameSet.addAll(boToPushDataMap.keySet());

        for (String boName : boNameSet) {
            IPushable pushable = boToPushDataMap.get(boName);
            if (null == pushable) {
                continue;
            }
            Map<String, Map<String, Object>> doNameToDoMap = DOJavaBeansUtil.convertBoValueToDoList(pushable, true, isNeedValidCheck);
            if(null!=doNameToDoMap){
                boNameToDoListMap.put(boName, doNameToDoMap);
            }
        }

        log.warn("end : (Client)getPublishData, time eclipsed :" + (System.currentTimeMillis() - timeStart));
        return boNameToDoListMap;
    }
}
