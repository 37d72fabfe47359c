/*
 * Registers HSFStSph entries once a service has been consumed or published. After consume, it
 * builds a sequence-numbered prefix from the service's unique name. It then registers the
 * configured and current consumer pool sizes and the invalid and available address lists of that
 * service's address bucket. After publish, it registers one entry per comma-separated name in the
 * "stable_switch" property, against the service target. Both paths share commonFlag, so the
 * log-path entry is registered at most once per instance. Each registration catches and logs its
 * own failure, so the later ones still run.
 */
package com.taobao.hsf.stable;

import com.taobao.common.stable.HSFStSph;
import com.taobao.hsf.log.LoggerInit;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.process.service.ProcessHookServiceAdapter;
import com.taobao.hsf.route.service.AddressBucket;
import com.taobao.hsf.route.service.AddressService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;

public class StableSwitchHookService extends ProcessHookServiceAdapter {

    private static final Log LOGGER = LoggerInit.LOGGER;

    /**
     * Static, so every key built in the JVM gets a distinct number, whichever instance builds it.
     */
    private static AtomicInteger sphSequence = new AtomicInteger(0);

    /**
     * Keeps the text after the last dot, or after the last dot before the first colon when a colon
     * is present. It then turns the remaining dots into underscores and prepends a counter value.
     * For example, "a.b.Svc:1.0.0" gives "Svc:1_0_0" and then "7#Svc:1_0_0" if the counter reaches
     * 7. Null or empty input is returned unchanged and uses no number.
     */
    public static String formatKey(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        int begin = 0;
        if (name.contains(":")
                && name.contains(".")) {
            int indexOfColon = name.indexOf(":");
            // If no dot precedes the colon, lastIndexOf gives -1, so begin is 0 and the whole name
            // is kept.
            begin = name.lastIndexOf(".", indexOfColon) + 1;
        } else if (name.contains(".")) {
            begin = name.lastIndexOf(".") + 1;
        }
        name = name.substring(begin);
        name = name.replaceAll("\\.", "_");
        StringBuffer sb = new StringBuffer();
        sb.append(sphSequence.incrementAndGet()).append("#").append(name);
        return sb.toString();
    }

    /**
     * Shared by afterConsume and afterPublish, so the first of them to run on this instance claims
     * the log-path registration.
     */
    private AtomicBoolean commonFlag = new AtomicBoolean(false);

    /**
     * Must be injected through setAddressService before afterConsume runs, because the bucket
     * lookup below dereferences it.
     */
    private AddressService addressService = null;

    @Override
    public void afterConsume(ServiceMetadata metadata) {
        String prefix = formatKey(metadata.getUniqueName());

        int maxPoolSize = metadata.getConsumerMaxPoolSize();

        try {
            new HSFStSph("consumerMaxPoolSize", metadata, maxPoolSize, prefix,
                    true, "业务线程池大小开关");
        } catch (Exception e) {
            LOGGER.error(
                    "StableSwitch: HSF Consumer Thread Pool Switch monitor error!",
                    e);
        }

        try {
            new HSFStSph("curConsumerMaxPoolSize", metadata, null, prefix,
                    false, "业务线程池当前大小");
        } catch (Exception e) {
            LOGGER
                    .error(
                            "StableSwitch: HSF Current Consumer Thread Pool Size monitor error!",
                            e);
        }


        // Looked up by the unique name, so both address entries below watch the same bucket.
        AddressBucket addressBucket = addressService.getServiceAddressPool()
                .getAddressBucket(metadata.getUniqueName());

        try {
            new HSFStSph("invalidAddresses", addressBucket, prefix, false,
                    "不可用服务地址列表");
        } catch (Exception e) {
            LOGGER
                    .error(
                            "StableSwitch: HSF Service Address - invalid addresses monitor error!",
                            e);
        }

        try {
            new HSFStSph("availableAddresses", addressBucket, prefix, false,
                    "当前可用服务地址列表");
        } catch (Exception e) {
            LOGGER
                    .error(
                            "StableSwitch: HSF Service Address - available addresses monitor error!",
                            e);
        }

        // compareAndSet lets exactly one caller win, even when calls run concurrently.
        if (commonFlag.compareAndSet(false, true)) {
            try {
                new HSFStSph("path", System.getProperties(), "HSF_LOG_PATH",
                        false, "HSF日志路径");
            } catch (Exception e) {
                LOGGER.error("StableSwitch: HSF Log Path monitor error!", e);
            }
        }
    }


    @Override
    public void afterPublish(ServiceMetadata metadata) {
        String stableSwitch = metadata
                .getProperty("stable_switch");
        if (stableSwitch != null) {
            // String.split drops trailing empty strings, so a trailing comma adds no extra entry.
            String[] props = stableSwitch.split(",");
            Object target = metadata.getTarget();
            // Computed once per publish, so all names of this target share one sequence number.
            String prefix = formatKey(target.getClass().getName());
            for (String name : props) {
                try {
                    new HSFStSph(name.trim(), target, prefix);
                } catch (Exception e) {
                    LOGGER.error("StableSwitch: Service target monitor error "
                            + name, e);
                }
            }
        }

        if (commonFlag.compareAndSet(false, true)) {
            try {
                new HSFStSph("path", System.getProperties(), "HSF_LOG_PATH",
                        false, "HSF日志路径");
            } catch (Exception e) {
                LOGGER.error("StableSwitch: HSF Log Path monitor error!", e);
            }
        }
    }

    public void setAddressService(AddressService addressService) {
        this.addressService = addressService;
    }

    public void unsetAddressService(AddressService addressService) {
        // Clears the field only if it still holds the instance being removed, so a newer service
        // is not dropped.
        if (this.addressService == addressService) {
            this.addressService = null;
        }
    }

}
