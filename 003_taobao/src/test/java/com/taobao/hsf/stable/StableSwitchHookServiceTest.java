/*
 * Checks that the HSF hook registers switches for consumed and published services. The key helper
 * finds each switch by suffix among the HSFStSph entries. The consumer part shows a writable pool
 * size, a read-only current size and a log-path switch. The publisher part shows that the
 * "stable_switch" property picks which fields of the target get switches.
 */
package com.taobao.hsf.stable;

import com.taobao.common.stable.Console;
import com.taobao.common.stable.HSFStSph;
import com.taobao.common.stable.Sph;
import com.taobao.common.stable.SphDRuntime;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.route.service.AddressService;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.*;

public class StableSwitchHookServiceTest {

    public static class DemoServiceImpl {
        private int timeout = 300;

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }

    /**
     * Returns the first registered HSFStSph name ending with the suffix, or null if none does. If
     * several match, the map's iteration order decides.
     */
    private static String key(String suffix) {
        for (Map.Entry<String, Sph> e : SphDRuntime.getAllSphs().entrySet()) {
            if (e.getKey().endsWith(suffix) && e.getValue() instanceof HSFStSph) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The hook registers the service's switches; the writable ones change the service. */
    @Test
    public void hookRegistersSwitches() {
        AddressService addresses = new AddressService();
        // Seeds one available address under the service's unique name before the hook runs.
        addresses.getServiceAddressPool().getAddressBucket("com.x.DemoService:1.0.0").getAvailableAddresses().add("127.0.0.1:12200");
        StableSwitchHookService hook = new StableSwitchHookService();
        hook.setAddressService(addresses);

        ServiceMetadata consumed = new ServiceMetadata();
        consumed.setUniqueName("com.x.DemoService:1.0.0");
        consumed.setConsumerMaxPoolSize(100);
        hook.afterConsume(consumed);
        // The unique name "com.x.DemoService:1.0.0" appears in switch names as DemoService_1_0_0.
        String pool = key("#DemoService_1_0_0_consumerMaxPoolSize");
        assertNotNull(pool);
        assertNotNull(key("#DemoService_1_0_0_availableAddresses"));
        assertNotNull(key("HSF_LOG_PATH_path"));
        assertEquals(pool + ".cv=50\n", Console.command("set", pool + ".cv=50"));
        assertEquals(50, consumed.getConsumerMaxPoolSize());
        // Setting the current pool size through the console leaves the metadata at 0, since that
        // switch is read-only.
        Console.command("set", key("#DemoService_1_0_0_curConsumerMaxPoolSize") + ".cv=7");
        assertEquals(0, consumed.getCurConsumerMaxPoolSize()); // read-only

        ServiceMetadata published = new ServiceMetadata();
        DemoServiceImpl target = new DemoServiceImpl();
        published.setTarget(target);
        // The field list is comma-separated with spaces. timeout gets a switch, while missing,
        // which the target lacks, gets none.
        published.setProperty("stable_switch", "timeout, missing");
        hook.afterPublish(published);
        String timeout = key("DemoServiceImpl_timeout");
        assertTrue(Console.command("show", null).contains(timeout));
        Console.command("set", timeout + ".cv=800");
        assertEquals(800, target.getTimeout());
        assertNull(key("DemoServiceImpl_missing"));
    }
}
