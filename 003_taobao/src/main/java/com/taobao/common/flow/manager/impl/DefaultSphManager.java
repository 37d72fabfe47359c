/*
 * Runs guarded calls through a chain of check pools built from a JSON config read from Diamond.
 * init loads the config once and schedules a daily clear, while the listener and reload rebuild
 * the pools when later configs arrive. initPool builds one pool per type present in the config,
 * orders the pools by type index and links them, then swaps in the new head and type map. invoke
 * walks the chain through entry. A checked pool that blocks throws SphException, and a pool that
 * acquired something is released once the call finishes.
 */
package com.taobao.common.flow.manager.impl;

import com.taobao.common.flow.domain.SphCall;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphException;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphStatusEnum;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.manager.SphManager;
import com.taobao.common.flow.pool.BasePool;
import com.taobao.common.flow.pool.FlowPool;
import com.taobao.common.flow.pool.WhitePool;
import com.taobao.common.flow.util.SphRequestUtil;
import com.taobao.common.flow.util.SphUtil;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.impl.DefaultDiamondManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 默认实现
 * 
 */
public class DefaultSphManager implements SphManager {

    private static Logger log = Logger.getLogger(DefaultSphManager.class);

    /**
     * Diamond data id the config is read under; it must be set through setDataId before init,
     * which passes it to DefaultDiamondManager.
     */
    public String dataId;

    /**
     * Head of the pool chain; it stays null until a load yields at least one pool, and while it is
     * null invoke runs calls without any checks.
     */
    private BasePool linkedPool;

    /**
     * Pools of the latest non-empty load, keyed by type string; the QPS and daily-clear timers
     * iterate it, and getPool reads it.
     */
    public Map<String, BasePool> poolMap = new ConcurrentHashMap<String, BasePool>();

    private Timer qpsTimer;

    DefaultDiamondManager diamondManager;

    private ManagerListener diamondManagerListener = new ManagerListener() {

        @Override
        public Executor getExecutor() {
            return null;
        }

        @Override
        public void receiveConfigInfo(String configInfo) {
            // A null push is only logged; the pools built earlier stay in use.
            if (configInfo == null) {
                log.error("get configInfo error");
                return;
            }
            try {
                initPool(configInfo);
            }
            catch (Exception e) {
                log.error("initPool error", e);
            }
        }
    };

    public void init() {
        // The listener rebuilds the pools through initPool on every later config push; this first
        // read waits up to DIAMOND_TIMEOUT ms.
        diamondManager = new DefaultDiamondManager(SphConstants.DIAMOND_GROUP, dataId, diamondManagerListener);
        String jsonStr = diamondManager.getAvailableConfigureInfomation(SphConstants.DIAMOND_TIMEOUT);
        try {
            initPool(jsonStr);
        }
        catch (Exception e) {
            log.error("initPool error", e);
        }
        // The clear timer is started only here, so reload and config pushes add no further clear
        // timers.
        initClearSchedule();
    }

    private void initCountQpsSchedule() {
        // Cancelling first means repeated loads leave only one QPS timer running.
        if (qpsTimer != null) {

            qpsTimer.cancel();
        }
        Calendar calendar = Calendar.getInstance();
        TimerTask updateQpsTask = new TimerTask() {

            @Override
            public void run() {
                for (String type : poolMap.keySet()) {

                    SphUtil.countQps(poolMap.get(type));
                }

            }
        };
        qpsTimer = new Timer(true);
        // The first count runs at once; the period is taken in seconds and multiplied by 1000 for
        // milliseconds, so 5 gives a count every 5000 ms, and the daemon timer does not keep the
        // JVM alive.
        qpsTimer.scheduleAtFixedRate(updateQpsTask, calendar.getTime(), SphConstants.QPS_PERIOD_CURRENT * 1000);

    }

    private void initClearSchedule() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The first run falls on the next day at 00:10:00, then repeats every PERIOD_DAY (24 h).
        calendar.add(Calendar.DAY_OF_WEEK, 1); // 第二天才开始
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 10);
        calendar.set(Calendar.SECOND, 0);
        Date date = new Date(calendar.getTimeInMillis());
        TimerTask firstTask = new TimerTask() {

            @Override
            public void run() {
                // poolMap is read on each run, so pools swapped in by a later load are cleared
                // too.
                Set<String> poolKeys = poolMap.keySet();
                for (String poolName : poolKeys) {
                    SphUtil.clear(poolMap.get(poolName));
                }

            }
        };
        new Timer(true).schedule(firstTask, date, SphConstants.PERIOD_DAY);
    }

    private void initPool(String jsonStr) throws Exception {

        // A blank config returns before any state changes, leaving the current chain, map and QPS
        // timer as they are.
        if (StringUtils.isBlank(jsonStr)) {
            log.error("jsonStr is blank");
            return;
        }

        log.warn("initPool@DefaultSphManager start");
        long start = System.currentTimeMillis();
        JSONObject jsonObject = JSONObject.fromObject(jsonStr);
        SphRequestUtil.initIp2ReqName(jsonObject);
        List<String> group = SphUtil.getGroup(jsonObject);
        SphUtil.setCountQpsPeriod(jsonObject);
        // The QPS timer is restarted on every non-blank load, right after setCountQpsPeriod has
        // read this config.
        initCountQpsSchedule();
        List<BasePool> poolList = new ArrayList<BasePool>();
        // Types missing from the JSON or with a blank value are skipped; a pool whose construction
        // throws is logged and left out, while the other types still load.
        for (SphTypeEnum sphType : SphTypeEnum.values()) {
            Object jsonConfigObj = jsonObject.get(sphType.getType());
            if (jsonConfigObj == null) {
                continue;
            }
            try {
                String jsonConf = jsonConfigObj.toString();
                if (StringUtils.isBlank(jsonConf)) {
                    continue;
                }

                BasePool pool = null;
                switch (sphType) {
                case APP_FLOW:
                case DEPENDY_FLOW:
                case INTERFACE_FLOW:
                case APP_BLACK:
                case INTERFACE_BLACK:
                case DIY_BLACK:
                case QPS_APP:
                case QPS_INTERFACE:
                    pool = new FlowPool(jsonConf, sphType, group);
                    break;
                case INTERFACE_WHITE:
                case DIY_WHITE:
                    pool = new WhitePool(jsonConf, sphType, group);
                    break;
                default:
                    log.error(String.format("no SphTypeEnum matched"));
                    break;

                }
                if (pool != null) {

                    poolList.add(pool);
                    log.warn(String.format("init %s success", sphType.getType()));
                }

            }
            catch (Exception e) {
                log.error(String.format("init %s fail", sphType.getType()), e);
            }
        }
        // If no pool was built, linkedPool and poolMap keep the previous load's chain rather than
        // being cleared.
        if (!poolList.isEmpty()) {
            linkedPool = createLinkedPool(poolList);
        }
        log.warn(String.format("initPool@DefaultSphManager done; cost:%s", (System.currentTimeMillis() - start)));
    }

    private BasePool createLinkedPool(List<BasePool> poolList) {
        // Sorting by type index fixes the order in which checks run, whatever order
        // SphTypeEnum.values() returned.
        Collections.sort(poolList, new Comparator<BasePool>() {

            @Override
            public int compare(BasePool pool1, BasePool pool2) {
                return pool1.getTypeEnum().getIndex() - pool2.getTypeEnum().getIndex();
            }
        });

        BasePool previousPool = null;
        Map<String, BasePool> pools = new ConcurrentHashMap<String, BasePool>();
        // Links each pool to the next one; the last pool keeps a null next, which is where entry
        // runs the call. For pools A, B, C this gives A.next = B and B.next = C.
        for (int index = 0; index <= poolList.size() - 1; index++) {
            BasePool indexPool = poolList.get(index);
            pools.put(indexPool.getTypeEnum().getType(), indexPool);
            // 设置后一个pool
            if (index == 0) {
                previousPool = indexPool;
                continue;
            }

            previousPool.setNext(indexPool);
            previousPool = indexPool;
        }
        poolMap = pools; // only this load's pools
        return poolList.get(0);
    }

    @Override
    public void reload() {
        String jsonStr = diamondManager.getAvailableConfigureInfomation(SphConstants.DIAMOND_TIMEOUT);
        try {
            initPool(jsonStr);
        }
        catch (Exception e) {
            log.error("initPool error", e);
        }
    }

    /**
     * Recurses down the chain, checking a pool only when sphParaMap holds its type, and runs the
     * call at the tail. Example: with chain APP_FLOW then QPS_APP and only an APP_FLOW parameter,
     * APP_FLOW acquires and returns RELEASED, QPS_APP is skipped, the call runs, and the finally
     * releases APP_FLOW even if the call threw.
     */
    private Object entry(BasePool pool, Map<SphTypeEnum, SphParameter> sphParaMap, SphCall callBack) throws Throwable {
        SphStatusEnum statues = SphStatusEnum.PASSED;
        if (sphParaMap.containsKey(pool.getTypeEnum())) {
            // A block throws here, before the try, so this pool releases nothing, while pools
            // earlier in the chain still release theirs as the exception unwinds.
            statues = executePool(pool, sphParaMap);
        }

        try {
            if (!pool.hasNext()) {
                return callBack.execute();
            }
            return entry(pool.getNext(), sphParaMap, callBack);
        }
        finally {
            // Only RELEASED means this pool took something for the current call, so PASSED pools
            // are not released.
            if (statues.equals(SphStatusEnum.RELEASED)) {
                pool.release();
            }
        }

    }

    /**
     * 执行sentinel
     * 
     * @param pool
     * @param sphParaMap
     * @throws SphException
     */
    private SphStatusEnum executePool(BasePool pool, Map<SphTypeEnum, SphParameter> sphParaMap) throws SphException {
        SphParameter paras = sphParaMap.get(pool.getTypeEnum());
        // BLOCKED becomes an SphException naming the pool type; PASSED and RELEASED are returned
        // for entry to act on.
        SphStatusEnum statues = pool.isPassed(paras);
        if (statues.equals(SphStatusEnum.BLOCKED)) {
            throw new SphException(String.format("entry@DefaultSphManager:blocked by %s", pool.getTypeEnum()));
        }
        return statues;
    }

    @Override
    public Object invoke(SphCall callBack) throws Throwable {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }

        Map<SphTypeEnum, SphCall.Paramater> paraMap = callBack.getParamater();

        // Calls with no parameters skip every pool.
        if (paraMap == null || paraMap.isEmpty()) {
            return callBack.execute();
        }
        // Parameters are converted per type; if none remain, or no chain has loaded yet, the call
        // runs unchecked.
        Map<SphTypeEnum, SphParameter> sphParaMap = SphUtil.createSphParaMap(paraMap);
        if (!sphParaMap.isEmpty() && linkedPool != null) {
            return entry(linkedPool, sphParaMap, callBack);
        }
        else {
            return callBack.execute();
        }
    }

    @Override
    public BasePool getPool(SphTypeEnum sphEnum) {
        // Returns null for no type, and when no pool of this type has been built.
        return sphEnum == null ? null : poolMap.get(sphEnum.getType());
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
}
