package com.taobao.common.sentinel.hsf.sample;

import com.taobao.common.sentinel.hsf.manager.HsfSphManager;

import java.util.concurrent.TimeUnit;

class Task implements Runnable {
    /**
     * Starts the sample; run with -Dproject.name=sampletest after LoadConfig2Diamond.
     */
    public static void main(String[] args) {
        new Thread(new Task()).start();
    }

    public void run() {
        // Apple declares test alone, so it is its only declared method.
        System.out.println(Apple.class.getDeclaredMethods()[0].toString());
        // Runs forever at about one check every 10 ms; an interrupt is printed and the loop
        // continues.
        while (true) {
            System.out.println(HsfSphManager.verifybySentinel("justice", Apple.class.getDeclaredMethods()[0]));
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
