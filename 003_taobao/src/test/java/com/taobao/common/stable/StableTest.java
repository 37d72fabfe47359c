/*
 * Tests the stable package: SphFilter guarding pages and serving console commands, CtSph valves
 * that SphD finds by name, and config files written and read back. It also covers a blocked-IP
 * list, an AOP interceptor, SphMonitor adjusting a valve, and switches bound to bean properties.
 * Valves live in the shared SphD registry by name, so each test uses its own names or restores the
 * values it changes.
 */
package com.taobao.common.stable;

import com.taobao.common.stable.aop.SphMethodInterceptor;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class StableTest {

	/**
	 * Sends a console request to /command.sph, putting the query both in raw form and as
	 * parameters. Every pair must contain "=". The answer is the console's text output.
	 */
	private static String get(SphFilter filter, String query) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/command.sph");
		request.setQueryString(query);
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			request.addParameter(kv[0], kv[1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		return response.getContentAsString();
	}

	/**
	 * Requests an ordinary page, whose path has non-ASCII characters, from the given address. A
	 * chain holding a request means the filter let the page through.
	 */
	private static MockFilterChain page(SphFilter filter, String remoteAddr, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/商品.htm");
		request.setRemoteAddr(remoteAddr);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	/** The filter guards pages, the console runs through it, blocks are logged. */
	@Test
	public void filterAndConsole() throws Exception {
		SphFilter filter = new SphFilter();
		filter.init(null);
		try {
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNotNull(page(filter, "10.1.1.1", response).getRequest());

			assertTrue(get(filter, "command=show").contains("mainRequest"));
			// A count valve of zero makes every later page request on mainRequest blocked.
			assertEquals("mainRequest.cv=0\n", get(filter, "command=set&mainRequest.cv=0"));
			assertEquals(0, ((CtSph) SphD.get("mainRequest")).getCountValve().get());
			// Each refused page gets the waiting text, followed by a joke.
			for (int i = 0; i < SphCons.RESPONSE_WAITING_JOKES.length; i++) { // every joke in turn
				response = new MockHttpServletResponse();
				assertNull(page(filter, "10.1.1.1", response).getRequest());
				assertTrue(response.getContentAsString().startsWith(SphCons.RESPONSE_WAITING));
			}
			// After one refusal per joke, the last refusal ends with the first joke.
			assertTrue(response.getContentAsString().endsWith(SphCons.RESPONSE_WAITING_JOKES[0]));
			// Blocks are logged to logs/sph.log under the user's home directory in GBK encoding,
			// as the valve name, "-blocked" and the path.
			String log = new String(Files.readAllBytes(new File(System.getProperty("user.home"), "logs/sph.log").toPath()), "GBK");
			assertTrue(log.contains("mainRequest-blocked /商品.htm"));

			// Writes the current settings, with the valve still at 0, to a temporary file. Raising
			// it to 150 and reading the file back restores 0, proving the file keeps the values
			// from the write.
			File conf = File.createTempFile("sswitch", ".conf");
			assertEquals("write conf to " + conf, get(filter, "command=wcf&path=" + conf));
			get(filter, "command=set&mainRequest.cv=150");
			assertEquals("load conf from " + conf, get(filter, "command=rcf&path=" + conf));
			assertEquals(0, ((CtSph) SphD.get("mainRequest")).getCountValve().get());
			// A malformed line ahead of a valid one does not stop the load. mainRequest takes its
			// first value, 7, as its count valve.
			Files.write(conf.toPath(), "bad=1,2\nmainRequest=7,5,100,2\n".getBytes());
			assertEquals("load conf from " + conf, get(filter, "command=rcf&path=" + conf));
			assertEquals(7, ((CtSph) SphD.get("mainRequest")).getCountValve().get());
			get(filter, "command=set&mainRequest.cv=150&nothing.cv=1");

			assertEquals("10.9.9.9,10.8.8.8", get(filter, "command=bip&bip=10.9.9.9,10.8.8.8"));
			response = new MockHttpServletResponse();
			assertNull(page(filter, "10.8.8.8", response).getRequest());
			assertTrue(response.getContentAsString().startsWith(SphCons.RESPONSE_WAITING));
			assertNotNull(page(filter, "10.1.1.1", new MockHttpServletResponse()).getRequest());
			get(filter, "command=bip&bip=none");

			// The '#' has to travel as %23. The console decodes it to find "7#Svc" and echoes the
			// decoded name.
			new CtSph("7#Svc", 5);
			assertEquals("7#Svc.cv=3\n", get(filter, "command=set&7%23Svc.cv=3"));
			assertEquals(3, ((CtSph) SphD.get("7#Svc")).getCountValve().get());
		} finally {
			// destroy runs in finally. The interrupt check shows it left this thread's interrupt
			// flag clear.
			filter.destroy();
			assertFalse(Thread.interrupted());
		}
	}

	/** Show still answers when every recent sample was blocked. */
	@Test
	public void showWhenEverySampleBlocked() {
		// With a valve of zero, every entry in the sample window is refused, and each is still
		// paired with a release.
		CtSph sph = new CtSph("allBlocked", 0);
		for (int i = 0; i < sph.getDetailSize(); i++) {
			assertFalse(sph.entry());
			sph.release();
		}
		assertTrue(Console.command("show", null).contains("allBlocked"));
		// With no passed samples, the first figure reads 0 and show still lists the valve.
		assertEquals(0, sph.getDetailElapsed().getQpsAndAvg()[0]);
	}

	/** A subclass guards requests with getSph(). */
	@Test
	public void commonFilterSubclass() throws Exception {
		// Releases in finally whether or not entry succeeded. A refused request gets "busy" and
		// never reaches the chain.
		SphCommanFilter filter = new SphCommanFilter() {
			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
				try {
					if (getSph().entry()) {
						chain.doFilter(request, response);
					} else {
						response.getWriter().print("busy");
					}
				} finally {
					getSph().release();
				}
			}
		};
		filter.init(null);
		try {
			MockFilterChain chain = new MockFilterChain();
			filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), chain);
			assertNotNull(chain.getRequest());
			((CtSph) filter.getSph()).setDefaultCountValve(0);
			MockHttpServletResponse response = new MockHttpServletResponse();
			filter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
			assertEquals("busy", response.getContentAsString());
		} finally {
			((CtSph) filter.getSph()).setDefaultCountValve(SphCons.SEMAPHORE_LEVEL_1);
			filter.destroy();
			assertFalse(Thread.interrupted());
		}
	}

	/**
	 * One method for each kind of return value, so the interceptor's answer when blocked can be
	 * checked for object, int, boolean, long and void.
	 */
	public interface Service {
		String name();

		int size();

		boolean open();

		long count();

		void ping();
	}

	/** A method guarded through Spring AOP runs while the valve has room. */
	@Test
	public void methodInterceptor() {
		ProxyFactory factory = new ProxyFactory(new Service() {
			public String name() {
				return "svc";
			}

			public int size() {
				return 3;
			}

			public boolean open() {
				return true;
			}

			public long count() {
				return 7L;
			}

			public void ping() {
			}
		});
		SphMethodInterceptor interceptor = new SphMethodInterceptor();
		interceptor.setSph(new CtSph(1));
		factory.addAdvice(interceptor);
		Service service = (Service) factory.getProxy();
		assertEquals("svc", service.name());
		assertEquals(3, service.size());
		((CtSph) interceptor.getSph()).setDefaultCountValve(0);
		// Once blocked, calls skip the target and return the default for their type: null, 0,
		// false and 0L. The void method simply returns.
		assertNull(service.name());
		assertEquals(0, service.size());
		assertFalse(service.open());
		assertEquals(0L, service.count());
		service.ping();
	}

	/** A valve named by a URL is found under its own name. */
	@Test
	public void valveNamedByUrl() {
		// A name with a scheme, port, path and query is stored and found exactly as written. An
		// unknown name gives null.
		CtSph sph = new CtSph("http://search.example:2088/bin/search?auction", 3);
		assertSame(sph, SphD.get("http://search.example:2088/bin/search?auction"));
		assertNull(SphD.get("http://search.example/unknown"));
	}

	/** The monitor lowers a valve while the average time is above its valve, then restores it. */
	@Test
	public void monitorLowersAndRestores() throws Exception {
		// A count valve of 20 together with an average-time valve. Filling every sample slot with
		// 200 puts the average far above it.
		CtSph sph = new CtSph("slowService", 20, 50, 5, ValveType.COUNT_AND_AVGELAPSED_VALVE_TYPE);
		for (int i = 0; i < sph.getDetailSize(); i++) {
			sph.getDetailElapsed().add(200);
		}
		SphMonitor monitor = new SphMonitor();
		Thread thread = new Thread(monitor);
		thread.start();
		try {
			// One five-second deadline covers both waits, so a stuck monitor fails the test
			// instead of hanging it.
			long end = System.currentTimeMillis() + 5000;
			while (sph.getCountValve().get() == 20 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(sph.getCountValve().get() < 20);
			// Overwriting every sample with 1 brings the average down, and the monitor must then
			// put the valve back to 20.
			for (int i = 0; i < sph.getDetailSize(); i++) {
				sph.getDetailElapsed().add(1);
			}
			while (sph.getCountValve().get() != 20 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(20, sph.getCountValve().get());
		} finally {
			// After stop, the monitor thread must end within three seconds and leave this thread's
			// interrupt flag clear.
			monitor.stop();
			assertFalse(Thread.interrupted());
			thread.join(3000);
			assertFalse(thread.isAlive());
		}
	}

	/**
	 * A bean with an int and a String property, starting at 4 and "fast", for switches to bind to.
	 */
	public static class Settings {
		private int size = 4;
		private String mode = "fast";

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}
	}

	/** A switch bound to a bean property, read through show and written through set. */
	@Test
	public void switchBoundToProperty() throws Exception {
		Settings settings = new Settings();
		// size is registered with true and mode with false. Below, writing size succeeds, while
		// writing mode throws and leaves "fast" in place.
		SphUtils.register("size", settings, "cfg", true);
		SphUtils.register("mode", settings, "cfg", false);
		// show lists the switch as cfg_size, then whitespace and the current value.
		assertTrue(Console.command("show", null).matches("(?s).*cfg_size\\s+4 .*"));
		// The console names the switch cfg_size, while SphD stores it as cfg.size. Setting the
		// console value writes through to the bean.
		assertEquals("cfg_size.cv=8\n", Console.command("set", "cfg_size.cv=8"));
		assertEquals(8, settings.getSize());
		StSph size = (StSph) SphD.get("cfg.size");
		assertEquals(8, size.getValue());
		// execute takes the new value as text and sets the bean property.
		size.execute("6");
		assertEquals(6, settings.getSize());
		try {
			((StSph) SphD.get("cfg.mode")).execute("slow");
			fail();
		} catch (Exception expected) {
			assertEquals("fast", settings.getMode());
		}
		try {
			// Registering a property the bean lacks throws, and nothing is left in SphD under that
			// name.
			SphUtils.register("nosuch", settings);
			fail();
		} catch (Exception expected) {
			assertNull(SphD.get("nosuch"));
		}

		// Building the HSFStSph is enough to register it. The console then reaches the same bean
		// property under the prefix "hsf".
		new HSFStSph("size", settings, "hsf");
		assertEquals("hsf_size.cv=9\n", Console.command("set", "hsf_size.cv=9"));
		assertEquals(9, settings.getSize());
		assertTrue(Console.command("show", null).matches("(?s).*hsf_size\\s+9 .*"));
	}
}
