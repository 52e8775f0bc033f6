/*
 * Connects an SDK module to the event dispatcher so it can take part in the pay and exit flows.
 * The constructor listens for the prepare events. Each prepare event then registers a one-shot
 * handler for the real open-pay or exit-game event. That handler stops propagation and hands the
 * payload to the subclass. Subclasses report outcomes through payResult and exitGameResult. A
 * confirmed exit with no other handler ends in gameExit, which notifies the server, releases
 * modules and kills the process. Static helpers read pay-policy settings from the shared config,
 * and init applies priority overrides read through ULCop.
 */
package cn.norrovia.core;

import cn.norrovia.core.myinterface.ULISdk;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public abstract class ULModuleBaseSdk extends ULModuleBase implements ULISdk{
    /**
     * Default priorities: pay puts operator (1000) above channel (100), while exit reverses this
     * (channel 1000, operator 100). init can replace all four values.
     */
    public static int PAY_PRIORITY_OPERATOR = 1000;
    public static int PAY_PRIORITY_CHANNEL = 100;
    public static int EXIT_PRIORITY_OPERATOR = 100;
    public static int EXIT_PRIORITY_CHANNEL = 1000;

    public enum payState
    {
        paySuccess,
        payFailed,
        payCancel
    }

    public enum exitState
    {
        exitConfirm,
        exitCancel
    }

    public enum sortLoopLevel
    {
        levelOperator,
        levelThird
    }

    private static JsonObject basePayInfoObj = null;


    /**
     * Fields are assigned before setListener, so openPayCallback and exitGameCallback already
     * exist when any prepare event arrives.
     */
    public ULModuleBaseSdk()
    {
        initCallBack();
        setListener();
    }

    ULEvent.EventCallBack openPayCallback = null;
    ULEvent.EventCallBack exitGameCallback = null;
    /**
     * Each callback stops immediate propagation, so once one module's handler runs, no
     * lower-priority listener on that event receives it.
     */
    void initCallBack()
    {
        openPayCallback = new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                onOpenPay((JsonValue) event.data);
            }
        };

        exitGameCallback = new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                onExitGame((JsonValue) event.data);
            }
        };

    }
    /**
     * The steps run in a fixed order: server notification, cancelling pending HTTP requests, the
     * dispose event, finishing the activity, then System.exit. Anything that must run before the
     * process dies has to come before the final call.
     */
    private void gameExit(JsonValue data){
        JsonObject param = new JsonObject();
        param.add("code", 1);
        NorroViaManager.JsonRpcCall("/c/exitGame", param);
        ULOkgoUtils.cancleRequest();
        // 销毁之前抛销毁事件 , 给其他模块 释放资源
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule",null);
        NorroViaManager.getGameActivity().finish();
        System.exit(0);
    }

    void setListener(){
        // The pay and exit prepare events only arm a one-shot handler. A module therefore handles
        // eventOpenPay or eventExitGame only after it has seen the matching prepare event.
        ULEventDispatcher.getInstance().addEventListener("eventPrepareOpenPay", ulPriority.getPayPriority(), new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                prepareOpenPay();
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventPrepareExitGame", ulPriority.getExitPriority(), new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                prepareExitGame();
            }
        });

        // Priority -1 is lower than the default priorities above. Because propagation is stopped,
        // the exit runs once even when several modules register this listener.
        ULEventDispatcher.getInstance().addEventListener("eventExitGameWithoutThird", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                gameExit((JsonValue) event.data);
            }
        });

    }

    /**
     * Each ULCop lookup falls back to the same number the field was initialised with, so a missing
     * setting leaves behaviour unchanged.
     */
    private static void getCopPriority(){
        PAY_PRIORITY_OPERATOR = ULCop.getCopInt(ULCop.PAY_PRIORITY_OPERATOR,1000);
        PAY_PRIORITY_CHANNEL = ULCop.getCopInt(ULCop.PAY_PRIORITY_CHANNEL,100);
        EXIT_PRIORITY_CHANNEL = ULCop.getCopInt(ULCop.EXIT_PRIORITY_CHANNEL,1000);
        EXIT_PRIORITY_OPERATOR = ULCop.getCopInt(ULCop.EXIT_PRIORITY_OPERATOR,100);
    }
    /**
     * Must be called for configured priorities to take effect. Until then the field initialisers
     * apply.
     */
    public static void init(){
        getCopPriority();
    }

    /**
     * The subclass hook runs before anything else. On cancel the method only notifies the
     * subclass.
     */
    protected void exitGameResult(exitState retval,JsonValue data)
    {
        onExitGameResult(retval);
        if(retval == exitState.exitConfirm){
            //如果是确认了退出，则抛退出事件，没有模块处理时直接退出游戏
            if(!ULEventDispatcher.getInstance().dispatchEventWith("eventExitGame", data)){
                gameExit(data);
                return;
            }
        }
    }

    /**
     * Only paySuccess reaches the server. Its RPC carries code 1, the message, payId and userData,
     * and the last two default to "" when they are missing from objData.
     */
    protected void payResult(payState retval,JsonObject objData,boolean isThird)
    {
        String stateName = retval.name();
        stateName = stateName.substring(3,stateName.length()).toLowerCase();

        onPayResult(retval);
        String payId = ULTool.GetJsonVal(objData, "payId", "");
        String userData = ULTool.GetJsonVal(objData, "userData", "");
        String msg = "支付成功";
        if(retval == payState.paySuccess){
            JsonObject param = new JsonObject();
            param.add("code",1);
            param.add("msg",msg);
            param.add("payId",payId);
            param.add("userData",userData);
            NorroViaManager.JsonRpcCall("/c/payResult",param);
        }else if(retval == payState.payFailed){

        }else if(retval == payState.payCancel){

        }
    }

    /**
     * Lazily reads the config entry once and caches it. If the entry is absent, the cache stays
     * null and the config is read again on every call.
     */
    public static JsonObject getBasePayInfo(){
        if(basePayInfoObj == null){
            basePayInfoObj = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(),"s_sdk_common_base_pay_info",null);
        }

        return basePayInfoObj;
    }

    /**
     * Returns the sdk's "payPolicy" value. When the base pay info, the sdk entry or the key is
     * missing, the result is 1.
     */
    public static int getBasePayInfoPolicy(String sdkName){
        JsonObject sdkObj = ULTool.GetJsonValObject(getBasePayInfo(),sdkName,null);
        if(sdkObj != null){
            return ULTool.GetJsonValInt(sdkObj,"payPolicy",1);
        }
        return 1;
    }

    void prepareOpenPay()
    {
        ULEventDispatcher.getInstance().once("eventOpenPay",ulPriority.getPayPriority(), openPayCallback);
    }

    void prepareExitGame()
    {
        ULEventDispatcher.getInstance().once("eventExitGame",ulPriority.getExitPriority(), exitGameCallback);
    }



    // 渠道支付数据
    abstract public JsonObject getPayInfoObj();

    public abstract sortLoopLevel getSortLevel();

    public abstract void onPayResult(payState retval);
    public abstract void onExitGameResult(exitState retval);

}
