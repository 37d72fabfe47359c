/*
 * Runs one process-wide flow-control checker. The singleton is built when the class loads: it
 * takes the app name as dataId, registers a Diamond listener and loads the current config. Each
 * load, at start or on a push, runs initPool, which reads the groups, QPS period and detail-log
 * switch, restarts the QPS counting timer, builds a FlowPool or WhitePool for each type key
 * present, and links them into a chain ordered by type index. verifybySentinel resolves the
 * interface method and walks that chain through entry, where the first BLOCKED pool refuses the
 * call.
 */
package com.taobao.common.sentinel.hsf.manager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphStatusEnum;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.pool.BasePool;
import com.taobao.common.sentinel.hsf.pool.FlowPool;
import com.taobao.common.sentinel.hsf.pool.WhitePool;
import com.taobao.common.sentinel.hsf.util.AppNameUtils;
import com.taobao.common.sentinel.hsf.util.MethodUtil;
import com.taobao.common.sentinel.hsf.util.SphUtil;
import org.apache.commons.lang.StringUtils;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 单例的sphManager
 */
public class HsfSphManager {
    
    private static Logger log = Logger.getLogger(HsfSphManager.class);

    /**
     * Created eagerly, so the constructor's config load happens the first time the class is used.
     */
    private static HsfSphManager manager = new HsfSphManager();

    public String dataId;
    
    /**
     * Keyed by type name and swapped for a whole new map on each successful load; the timer task
     * reads it on every tick.
     */
    public Map<String, BasePool> poolMap = new ConcurrentHashMap<>();
    
    /**
     * Head of the check chain; while it is null, verify lets every request through.
     */
    private BasePool linkedPool;
    
    private Timer qpsTimer;
    
    private List<String> group;
    
    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
    
    public List<String> getGroup() {
        return group;
    }
    
    public Map<String, BasePool> getPoolMap() {
        return poolMap;
    }

    /**
     * A null push is only logged and the current pools stay in place; a failed load clears
     * linkedPool, which stops all checks until a later load succeeds.
     */
    private ManagerListener diamondManagerListener = new ManagerListenerAdapter() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null) {
                log.error("get sentinel hsf configInfo error");
                return;
            }
            try {
                initPool(configInfo);
            } catch (Exception e) {
                linkedPool = null;
                log.error("initPool error", e);
            }
        }
    };

    /**
     * Without an app name the method returns before the listener is added, so no config ever loads
     * and every call passes.
     */
    private HsfSphManager() {
        try {
            dataId = AppNameUtils.getAppName();
            if(dataId==null){
                log.warn("sentinel hsf data id is null!");
                return;
            }
            // Added first, so a config that fails to load now is still replaced by a later one.
            Diamond.addListener(dataId, SphConstants.DIAMOND_GROUP, diamondManagerListener);
            String jsonStr = Diamond.getConfig(dataId, SphConstants.DIAMOND_GROUP, SphConstants.DIAMOND_TIMEOUT);
            initPool(jsonStr);
        } catch (Exception e) {
            linkedPool = null;
            log.error("initPool error", e);
        }
    }
    
    /**
     * Fails open: any Throwable from resolving the method or checking it is logged, and the call
     * is allowed.
     */
    public static boolean verifybySentinel(String request, Method method) {
        boolean passVerify = true;
        try{
            Method interMethod = MethodUtil.getInterfaceMethod(method);
            passVerify = manager.verify(request, interMethod);
        }catch (Throwable e){
            log.error("sentinel check exception!", e);
        }
        return passVerify;
    }
    
    /**
     * Cancelling the old timer first keeps just one counting task running per load; the first run
     * starts at once, then repeats every QPS_PERIOD_CURRENT seconds.
     */
    private synchronized void initCountQpsSchedule(){
        if(qpsTimer != null){
            qpsTimer.cancel();
        }
        Calendar calendar = Calendar.getInstance();
        TimerTask task = new TimerTask() {
            
            @Override
            public void run() {
                // Catching here keeps the Timer alive, since an exception escaping a TimerTask
                // would cancel its Timer.
                try{
                for(SphTypeEnum type: SphTypeEnum.values()){
                    // Reads poolMap on each tick, so it sees the newest map after a reload; types
                    // with no pool pass null to countQps.
                    SphUtil.countQps(poolMap.get(type.getType()));
                }
                }catch(Exception e){
                    log.error("count qps error!", e);
                }
            }
        };
        qpsTimer = new Timer();
        //周期间隔为QPS_PERIOD_CURRENT *1000 毫秒
        qpsTimer.scheduleAtFixedRate(task, calendar.getTime(), SphConstants.QPS_PERIOD_CURRENT * 1000);
    }

    /**
     * Synchronized so that a load from the constructor and one from the listener cannot
     * interleave. A blank config returns early and keeps the previous pools and timer.
     */
    private synchronized void initPool(String jsonStr) throws Exception {
        if (StringUtils.isBlank(jsonStr)) {
            log.warn("sentinel hsf jsonStr is blank");
            return;
        }

        log.warn("sentinel hsf initPool@DefaultSphManager start");
        long start = System.currentTimeMillis();

        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        List<String> group = SphUtil.getGroup(jsonObject);
        // Set before the pools are built because each pool's constructor receives the group list.
        this.group = group;
        
        SphUtil.setCountQpsPeriod(jsonObject);
        SphUtil.setCloseDetailLog(jsonObject);
        
        // Restarted before the new pools exist, so until createLinkedPool swaps poolMap the timer
        // keeps counting on the old pools.
        initCountQpsSchedule();
        
        List<BasePool> poolList = new ArrayList<BasePool>();
        for (SphTypeEnum sphType : SphTypeEnum.values()) {
            Object jsonConfigObj = jsonObject.get(sphType.getType());
            if (jsonConfigObj == null) {
                continue;
            }
            // Each type is tried on its own, so a bad section for one type is logged and skipped
            // while the others still load.
            try {
                String jsonConf = jsonConfigObj.toString();
                if (!StringUtils.isBlank(jsonConf)) {
                    BasePool pool = null;
                    switch (sphType) {
                        case BLACK_LIST:
                        case APP_FLOW_CONTROL_THREAD:
                        case APP_FLOW_CONTROL_QPS:
                        case FLOW_CONTROL_THREAD:
                        case FLOW_CONTROL_QPS:
                            pool = new FlowPool(jsonConf, sphType, group);
                            break;
                        case WHITE_LIST:
                            //白名单限流
                            pool = new WhitePool(jsonConf, sphType, group);
                            break;
                        default:
                            log.error(String.format("sentinel hsf no SphTypeEnum matched"));
                            break;
                    }
                    if (pool != null) {
                        poolList.add(pool);
                        log.warn(String.format("sentinel hsf init %s success", sphType.getType()));
                    }
                }
            } catch (Exception e) {
                log.error(String.format("sentinel hsf init %s fail", sphType.getType()), e);
            }
        }
        // If no pool was built, the previous chain and poolMap stay active.
        if (!poolList.isEmpty()) {
            linkedPool = createLinkedPool(poolList);
        }
        log.warn(String.format("sentinel hsf initPool@DefaultSphManager done; cost:%s", System.currentTimeMillis() - start));
    }

    private boolean verify(String request, Method method) throws Throwable {
        if (StringUtils.isBlank(request) || method == null || linkedPool == null) {
            return true;
        }
        // Only the types that get an entry in this map are checked; entry treats every other pool
        // as passed.
        Map<SphTypeEnum, SphParameter> sphParaMap = SphUtil.createSphParaMap(method, request);
        return entry(linkedPool, sphParaMap);
    }

    /**
     * Precondition: poolList is not empty. Pools are sorted by type index, so checks run in that
     * order. Each pool is registered by type name in a new poolMap, which holds only this load's
     * pools, and linked to the next; the lowest-index pool is returned as the chain head.
     */
    private BasePool createLinkedPool(List<BasePool> poolList) {
        Collections.sort(poolList, new Comparator<BasePool>() {
            @Override
            public int compare(BasePool pool1, BasePool pool2) {
                // Ascending by index: indexes 1 and 3 compare as -2, so index 1 is checked first.
                return pool1.getTypeEnum().getIndex() - pool2.getTypeEnum().getIndex();
            }
        });

        BasePool previousPool = null;
        Map<String, BasePool> pools = new ConcurrentHashMap<>();
        for (int index = 0; index <= poolList.size() - 1; index++) {
            BasePool indexPool = poolList.get(index);
            pools.put(indexPool.getTypeEnum().getType(), indexPool);
            // previousPool is null only when index is 0, so the first pool gets no predecessor
            // link.
            if (index != 0)
                previousPool.setNext(indexPool);
            previousPool = indexPool;
        }
        // Swapped in one step after the whole map is filled, so the timer never reads a partly
        // built map.
        poolMap = pools;
        return poolList.get(0);
    }

    /**
     * Recursive walk down the chain, where a pool with no parameter for its type counts as PASSED.
     * For a chain A to B, if A returns RELEASED and B returns BLOCKED, the walk stops at B,
     * returns false, and A.release() runs as the recursion unwinds.
     */
    private boolean entry(BasePool pool, Map<SphTypeEnum, SphParameter> sphParaMap) {
        SphStatusEnum statues = SphStatusEnum.PASSED;
        if (sphParaMap.containsKey(pool.getTypeEnum())) {
            statues = executePool(pool, sphParaMap);
        }
        try {
            // A BLOCKED result stops the walk, so later pools are not consulted for this call.
            if (pool.hasNext() && statues != SphStatusEnum.BLOCKED) {
                return entry(pool.getNext(), sphParaMap);
            } else {
                return statues != SphStatusEnum.BLOCKED;
            }
        } finally {
            // Runs in finally, so the pool is released whether the rest of the chain returns or
            // throws, and this happens before verify hands back its result.
            if (statues.equals(SphStatusEnum.RELEASED))
                pool.release();
        }
    }

    /**
     * Hands the parameter stored under this pool's type to isPassed, which decides the status.
     */
    private SphStatusEnum executePool(BasePool pool, Map<SphTypeEnum, SphParameter> sphParaMap) {
        SphParameter paras = sphParaMap.get(pool.getTypeEnum());
        SphStatusEnum statues = null;
        statues = pool.isPassed(paras);
        return statues;
    }
}
