/*
 * Reads the classpath resource sampleConfig and joins its lines with no separator. It prints the
 * result and publishes it through the Diamond client under data id sampletest in
 * SphConstants.DIAMOND_GROUP.
 */
package com.taobao.common.sentinel.hsf.sample;

import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.diamond.client.Diamond;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadConfig2Diamond {
    public static void main(String[] args) throws Exception {
        // A missing resource yields a null stream, and the reader constructor then throws.
        InputStream inputStream = LoadConfig2Diamond.class.getClassLoader().getResourceAsStream("sampleConfig");
        InputStreamReader inReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inReader);
        StringBuffer config = new StringBuffer();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            config.append(line);
        }
        System.out.println(config.toString());

        Diamond.publishSingle("sampletest", SphConstants.DIAMOND_GROUP, config.toString());
    }
}
