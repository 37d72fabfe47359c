/*
 * Fixed-size ring of int samples, used by CtSph for per-call elapsed times, where negative values
 * mark failed releases. add writes under the object lock and stamps the time at every 50th slot.
 * The readers copy the arrays and derive the average, calls per second and the count of negative
 * samples.
 */
package com.taobao.common.stable;

public class ConcurrentCircleArray {
	
	private int[] array;
	private int pos;
	private int size;
	private int[] dest; 
	private long[] time;
	private long[] desttime;//dest时间数组 
	
	public ConcurrentCircleArray(int size){
		if(size<100){
			throw new RuntimeException("size lessthan 100");
		}
		this.size = size;
		array = new int[size];
		dest = new int[size];
		time = new long[size];
		desttime = new long[size];
	}
	
	public synchronized void add(int value){
		// pos reaches size after the last slot is written, and the next call wraps it back to 0.
		pos = pos % size;
		array[pos] = value;
		if(pos%50==0){
			//采样
			time[pos] = System.currentTimeMillis();
		}
		pos ++;		
	}

	private void copyArray() {
		System.arraycopy(array, 0, dest, 0, size);
		System.arraycopy(time, 0, desttime, 0, size);
	}
	
	public int[] getQpsAndAvg(){
		copyArray();
		long start  = desttime[0];
        long end = desttime[100];
        int  num = 100 ;
        long time = end - start;
        // A negative span means slot 0 was rewritten after slot 100, so the span covers the
        // size-100 writes from slot 100 around to slot 0; with size 500 and 400 ms this gives
        // 400*1000/400 = 1000.
        if(time < 0) {
        	num = size - 100;
        	time = -time;	
        }
        int qps = 0 ;
        if(time > 0){
        	qps = (int)(num * 1000/time);
        }
        
		int totalElapsed = 0;
		int[] detailElapsed = dest;
		int length = 0 ;
		int block = 0;
		for (int elapsed : detailElapsed) {
			if(elapsed<0){
				block ++;
			}else{
				if(elapsed>SphCons.TIME_DROP_VALVE){
					elapsed=SphCons.TIME_DROP_VALVE;
				}
				length ++;
				totalElapsed += elapsed;// mind the overflow			
			}
		}
		int aveElapsed = length == 0 ? 0 : totalElapsed / length;
		return new int[]{aveElapsed,qps,block};
	}
	
	public int getArrayAvg(){
		copyArray();
		int totalElapsed = 0;
		int[] detailElapsed = dest;
		for (int elapsed : detailElapsed) {			
			if(elapsed>SphCons.TIME_DROP_VALVE){
				elapsed=SphCons.TIME_DROP_VALVE;
			}
			totalElapsed += elapsed;// mind the overflow			
		}
		// Negative samples are summed in here too, and the divisor is the full array length,
		// unwritten zero slots included.
		int aveElapsed = totalElapsed / detailElapsed.length;
		return aveElapsed;
	}
		
	
}
