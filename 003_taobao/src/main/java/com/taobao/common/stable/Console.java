/*
 * Text command interpreter for the CtSph gates held in SphDRuntime, selected by the command
 * constants in SphCons. show prints a table of every gate, and set changes limits or flags per
 * key. The read-conf and write-conf commands pass a path to SphDRuntime, bip replaces
 * SphCons.BIPLIST, and anything else returns usage text. Arguments arrive as an &-separated string
 * of name=value pairs, parsed by parseSetParameter for set and by string2Parameters for the rest.
 */
package com.taobao.common.stable;

import com.taobao.common.stable.command.SetParameter;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Console {

	public static String command(String command, String args) {
		if (SphCons.COMMAND_SHOW.equals(command)) {
			Map<String, Sph> ctsphMap = SphDRuntime.getAllSphs();
			Set<Map.Entry<String, Sph>> sets = ctsphMap.entrySet();
			StringBuffer result = new StringBuffer();
			Formatter formatter = new Formatter(result);
			formatter.format("%-15s %-11s %-6s %-8s %-8s %-8s %-9s %-6s %-6s\n", "key", "COUNTVALVE", "COUNT", "PASS", "QPS", "BLOCK", "AVGVALVE",
					"AVG", "TYPE");
			for (Map.Entry<String, Sph> entry : sets) {
				formatter.format("%-15s ", entry.getKey());
				CtSph sph = (CtSph) entry.getValue();
				int[] avgQps = null;
				// QPS and AVG come from index 1 and index 0 of getQpsAndAvg, and both print 0 when
				// there is no buffer. The BLOCK column is the gate's rejected-entry count, not the
				// ring's negative-sample count.
				if (sph.getDetailElapsed() != null) {
					avgQps = sph.getDetailElapsed().getQpsAndAvg();
				} else {
					avgQps = new int[] { 0, 0 };
				}
				formatter.format("%-11s ", sph.getCountValve());
				formatter.format("%-6s ", sph.getCount());
				formatter.format("%-8s ", sph.getPassCount());
				formatter.format("%-8s ", avgQps[1]);
				formatter.format("%-8s ", sph.getEffectCount());
				formatter.format("%-9s ", sph.getAvgElpasedValve());
				formatter.format("%-6s ", avgQps[0]);
				formatter.format("%-6s ", sph.getValveType() == null ? null : sph.getValveType().getIntValue());
				formatter.format("\n");
			}
			return result.toString();
		} else if (SphCons.COMMAND_SET.equals(command)) {
			// Each parsed key.valve=value goes to the gate of that key. cv resets both the default
			// and the live count limit, t sets the valve type, av the elapsed limit and b the
			// rejected count; invalidate turns gating off when 1 and on for any other value.
			List<SetParameter> setParameters = parseSetParameter(args);
			StringBuffer result = new StringBuffer();
			for (SetParameter setParameter : setParameters) {
				CtSph sph = (CtSph) SphDRuntime.get(setParameter.getKey());
				if (sph != null) {
					if ("cv".equals(setParameter.getValve())) {
						sph.setDefaultCountValve(setParameter.getValue());
					} else if ("t".equals(setParameter.getValve())) {
						sph.setValveType(ValveType.getValveType(setParameter.getValue()));
					} else if ("av".equals(setParameter.getValve())) {
						sph.setAvgElapsedValve(setParameter.getValue());
					} else if ("b".equals(setParameter.getValve())) {
						sph.setEffectCount(setParameter.getValue());
					} else if ("invalidate".equals(setParameter.getValve())) { // 无效化设置
						int v = setParameter.getValue();

						if (v == 1) {
							sph.setInvalidate(true);
						} else {
							sph.setInvalidate(false);
						}
					}
					// An unknown valve name changes nothing but is still echoed as applied; only
					// an unknown key yields error command.
					result.append(setParameter.getKey() + "." + setParameter.getValve() + "=" + setParameter.getValue());
					result.append("\n");
				} else {
					result.append("error command");
					result.append("\n");
				}
			}
			return result.toString();
		} else if (SphCons.COMMAND_READ_CONF.equals(command)) {
			Map<String, String> parameters = string2Parameters(args);
			// path is null when args lack it, and it is passed through unchanged.
			String path = parameters.get("path");
			SphDRuntime.init(path);
			return "load conf from " + path;
		} else if (SphCons.COMMAND_WRITE_CONF.equals(command)) {
			Map<String, String> parameters = string2Parameters(args);
			String path = parameters.get("path");
			SphDRuntime.write(path);
			return "write conf to " + path;
		} else if (SphCons.COMMAND_BIP.equals(command)) {
			Map<String, String> parameters = string2Parameters(args);
			String bip = parameters.get("bip");
			if (bip != null) {
				String[] bips = bip.split(",");
				// The list is replaced, not appended to: bip=a,b leaves exactly a and b. Without a
				// bip parameter the list is kept and null is returned.
				SphCons.BIPLIST = new ArrayList<String>();
				for (String ip : bips) {
					SphCons.BIPLIST.add(ip);
				}
			}
			return bip;
		} else {
			StringBuffer result = new StringBuffer();
			result.append("show command=show (display stable-switch status)\n");
			result.append("set  command=set&k.cv=10&k.av=200&k.b=0 ...(set stable-switch status)\n");
			result.append("     tip: cv=?(reset count_valve),av=?(reset responsetime_valve),b=?(reset block count)\n");
			result.append("wcf  command=wcf&path=...(write stable-switch status to specified path)\n");
			result.append("     example:command=wcf&path=/home/admin/bin/sw.conf(write stable-switch conf to /home/admin/bin/sw.conf)\n");
			result.append("rcf  command=rcf&path=...(load  stable-switch status from specified path)\n");
			return result.toString();
		}

	}

	/**
	 * Splits on & and then on =, then splits the left side on the dot, so k.cv=10 gives key k,
	 * valve cv and value 10. Pairs without exactly one = or exactly one dot, such as k.a.b=1 or
	 * k.cv=, are skipped. A non-numeric value makes parseInt throw out of the whole command.
	 */
	private static List<SetParameter> parseSetParameter(String args) {
		List<SetParameter> setParameters = new ArrayList<SetParameter>();
		if (args != null && args.length() > 0) {
			String[] pairs = args.split("&");
			if (pairs != null && pairs.length > 0) {
				for (String pair : pairs) {
					String[] para = pair.split("=");
					if (para != null && para.length == 2) {
						String prefix = para[0];
						String suffix = para[1];
						String[] keyset = prefix.split("\\.");
						if (keyset != null && keyset.length == 2) {
							SetParameter sp = new SetParameter(keyset[0], keyset[1], Integer.parseInt(suffix));
							setParameters.add(sp);
						}
					}
				}
			}
		}
		return setParameters;
	}

	/**
	 * Same splitting without the dot step; a later duplicate name overwrites an earlier one, and
	 * empty values such as path= are dropped because split discards the trailing empty string.
	 */
	private static Map<String, String> string2Parameters(String args) {
		Map<String, String> parameters = new HashMap<String, String>();
		if (args != null && args.length() > 0) {
			String[] pairs = args.split("&");
			if (pairs != null && pairs.length > 0) {
				for (String pair : pairs) {
					String[] para = pair.split("=");
					if (para != null && para.length == 2) {
						parameters.put(para[0], para[1]);
					}
				}
			}
		}
		return parameters;
	}

	/**
	 * Registers sample gates under several keys and prints the show table.
	 */
	public static void main(String[] args) {
		CtSph sph1 = new CtSph(10, 200, ValveType.COUNT_VALVE_TYPE);
		CtSph sph2 = new CtSph(11, 210, ValveType.COUNT_VALVE_TYPE);
		CtSph sph3 = new CtSph(12, 220, ValveType.COUNT_VALVE_TYPE);
		CtSph sph4 = new CtSph(13, 230, ValveType.COUNT_VALVE_TYPE);
		StSph sph5 = new StSph(true);
		SphDRuntime.put("s1", sph1);
		SphDRuntime.put("s2", sph2);
		SphDRuntime.put("s3", sph3);
		SphDRuntime.put("s5", sph5);
		SphDRuntime.put("s4sdfsdfsdfsdfsdfsdfsdfee", sph4);
		String result = command(SphCons.COMMAND_SHOW, null);
		System.out.println(result);
	}

}
