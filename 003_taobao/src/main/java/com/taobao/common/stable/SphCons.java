/*
 * Holds the shared, mutable static settings for the SPH classes: valve levels, console command
 * names and the URI that reaches them, timing valves, the default config path, and the HTML that a
 * blocked request receives.
 */
package com.taobao.common.stable;

import java.util.List;

public final class SphCons {
    /**
     * 信号量最高控制级别
     */
    public static int SEMAPHORE_LEVEL_0 = 170;

    /**
     * 信号量控制级别
     */
    public static int SEMAPHORE_LEVEL_1 = 150;
    /**
     * 信号量控制级别
     */
    public static int SEMAPHORE_LEVEL_2 = 100;
    /**
     * 信号量控制级别
     */
    public static int SEMAPHORE_LEVEL_3 = 50;
    /**
     * 信号量控制级别
     */
    public static int SEMAPHORE_LEVEL_4 = 20;
    /**
     * 信号量控制级别
     */
    public static int SEMAPHORE_LEVEL_5 = 10;
    /**
     * 信号量最低控制级别
     */
    public static int SEMAPHORE_LEVEL_6 = 5;

    public static String COMMAND_SHOW = "show";

    public static String COMMAND_SET = "set";

    public static String COMMAND_READ_CONF = "rcf";
    
    public static String COMMAND_WRITE_CONF = "wcf";

    public static String COMMAND_SIP = "sip";

    public static String COMMAND_BIP = "bip";
    
    public static String COMMAND_SUFFIX = "sph";

    /**
     * SphFilter treats a request whose URI ends with this path, for example /app/command.sph, as a
     * console command and does not pass it down the filter chain.
     */
    public static String COMMAND_URI_PATH = "/command." + COMMAND_SUFFIX;
    
    /**
     * SphFilter uses this as the name of its whole-request CtSph and as the prefix of its block
     * log lines.
     */
    public static String MAIN_REQUEST_SPH = "mainRequest";
    
    public static int AVG_COUNT_TIMES = 30;
    
    public static int TIME_DROP_VALVE = 4900;
    
    /**
     * SphFilter passes this to its main-request CtSph together with SEMAPHORE_LEVEL_1 and
     * SEMAPHORE_LEVEL_4.
     */
    public static int MAIN_REQUSET_VALVE = 3100;
    
    /**
     * SphDRuntime.init and write use this path only when they are given no path and no conf
     * property has been set.
     */
    public static String DEFAULT_CONF_PATH = "/home/admin/bin/sswitch.conf";
    
    /**
     * The page for a blocked request keeps its refresh button disabled and counts up its label
     * once a second, then enables the button at the ten-second mark.
     */
    public static String RESPONSE_WAITING = "<a href='http://www.shop.example'><img border=0 src='http://static.shop.example/img/header/logo.png'></a><hr>"
						+ "<img src='http://img.shop.example/tps/i3/T15f0mXbRhXXXXXXXX-50-50.gif'>服务器忙,请稍等10秒后再刷新页面!"
						+ "<input type='button' id='rb' value='刷新1' disabled='true' onclick='location.reload()'>"
						+ "<script type='text/javascript'>"
						+ "var rb = document.getElementById('rb');"
						+ "for(var i=2; i<=10; i++){"
						+ "setTimeout('update('+i+')',i*1000);"
						+ "}"
						+ "function update(i) {if(i==10) { rb.value='刷新'; rb.disabled=false;}else{rb.value='刷新'+i;}}"
						+ "</script>";
    
    /**
     * SphFilter blocks requests from remote addresses in this list outright; when the list is null
     * or empty, no address is blocked.
     */
    public static List<String> BIPLIST = null;
    
    /**
     * SphFilter prints one of these after RESPONSE_WAITING and cycles through them in turn; with
     * six entries and jokeId starting at 0, the first blocked request gets index 1.
     */
    public static String[] RESPONSE_WAITING_JOKES = {
    	"<p>休息一下<br>" +
    	"买家:请问欧版和行货为什么要分开卖？<br>" +
    	"卖家:因为粘在一起不方便使用<br>" +
    	"买家:...<br>",
    	"<p>休息一下<br>" +
    	"买家:老板，你说欧版质量好,还是行货质量好？<br>" +
    	"卖家:也许是欧版的吧！<br>" +
    	"买家:为什么？<br>" +
    	"卖家:因为我只见过行货有专门的维修中心.<br>",
    	"<p>休息一下<br>" +
    	"物品名称:野生榛子<br>" +
    	"差评 [详情] 榛子壳很硬，吃完这一斤，我的牙都快掉了，为了增加重量多收邮费，还往箱里塞一块破铁。<br>"+
    	"解释:你细看那块铁，中间是否有个螺丝，再往下看，是不中间有条缝，沿着这个缝用力分开---这块破铁就是给你夹榛子壳用的特制钳子！<br>",
    	"<p>休息一下<br>" +
    	"商品：512M金士顿内存条<br>" +
    	"评价：{差评} 东西能用，只是你除了'哦'之外，能否讲回答点别的？<br>" +
    	"解释：嗯<br>",
    	"<p>休息一下<br>" +
    	"买家:老板，能不能帮我挑一部最好的？<br>" +
    	"卖家:好的，我把几百部手机组织起来，让它们先海选后PK .<br>",
    	"<p>休息一下<br>" +
    	"物品名称:益达口香糖<br>" +
    	"差评 [详情] 我要的是口香糖,但结果送来了一块象白乎乎的东西,甜死.无法吃.<br>"+
    	"解释：晕死，那是我送你的白巧克力啊， 口香糖包在下面报纸里面呀，不会扔垃圾桶了吧？快去找找<br>"
    };
    
}
