/*
 * Models one analytics event whose payload entity is created by reflection from the subclass's
 * type argument and then filled from the shared ConstantParam values. A subclass supplies
 * eventId() and key() and may override addExtraData() and extraAction(). save() runs
 * addExtraData() and stores the entity in the local database through AnalyticsDataHelper.
 * request() runs addExtraData() and POSTs the signed JSON to AnalyticsManager.getUrl() + "event".
 * The callbacks store the entity locally when the network call fails or the server state is not
 * "SUCCESS", so it can be sent again later.
 */
package com.nd.analytics.model.event;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsDataHelper;
import com.nd.analytics.model.entity.BaseEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.sdk.inner.AnalyticsManager;
import com.nd.common.net.engine.CNetHttpTransfer;
import com.nd.common.net.request.BaseRequest;
import com.nd.common.net.request.RequestCallback;
import com.nd.common.utils.AnaLogUtil;
import com.nd.common.utils.TimeUtil;
import com.nd.common.utils.data.MD5;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseEvent<T extends BaseEntity> implements RequestCallback {

    /**
     * Set by createEntity() during construction, so it is non-null whenever a constructor has
     * returned normally.
     */
    protected T entity;
    protected Context context;

    /**
     * eventId() is called here, before any subclass constructor body has run, so an override must
     * not depend on subclass fields; ConstantParam values are read once, at construction time.
     */
    protected BaseEvent(Context context, String extra) {
        this.context = context;

        createEntity();

        if (entity instanceof BaseSingleEntity) {
            ((BaseSingleEntity) entity).setAppId(ConstantParam.app_id);
            ((BaseSingleEntity) entity).setEventId(eventId());
            ((BaseSingleEntity) entity).setSessionId(ConstantParam.sessionId);
            ((BaseSingleEntity) entity).setIdentityCode(ConstantParam.identityCode);
            ((BaseSingleEntity) entity).setTimestamp(TimeUtil.getCurrentTimestamp());
            ((BaseSingleEntity) entity).setExtra(extra);
        }

        if (entity instanceof BaseEntity.ContextNecessary) {
            ((BaseEntity.ContextNecessary) entity).setContext(context);
        }
    }

    /**
     * Walks up from the runtime class to the first parameterized generic superclass and
     * instantiates its first type argument with the no-arg constructor; e.g. for
     * BatchUnFinishEvent, whose superclass BatchEvent is plain, the loop moves to BatchEvent and
     * finds BaseEvent<BatchEntity>, creating a BatchEntity.
     */
    private void createEntity() {
        try {
            Class<?> clazz = getClass();
            while (clazz != null) {
                Type type = clazz.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    // The cast only succeeds when the argument is a concrete class, not a type
                    // variable or parameterized type; any failure here or in newInstance is
                    // rethrown as a RuntimeException.
                    Class<?> entityClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                    entity = (T) entityClass.newInstance();
                    break;
                }
                clazz = clazz.getSuperclass();
            }

            if (entity == null) {
                throw new RuntimeException("BaseEvent\u5b50\u7c7b\u5fc5\u987b\u6307\u5b9a\u6cdb\u578b\u7c7b\u578b");
            }
        } catch (Exception e) {
            throw new RuntimeException("BaseEvent\u5b50\u7c7b\u5fc5\u987b\u5236\u5b9a\u6cdb\u578b\u7c7b\u578b\uff0c\u4e14\u7b2c\u4e00\u4e2a\u6cdb\u578b\u53c2\u6570\u4e3aBaseEntity\u5b50\u7c7b", e);
        }
    }

    public T getEntity() {
        return entity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 加入event_id
     *
     * @return
     */
    protected abstract String eventId();

    /**
     * JSON的key
     *
     * @return
     */
    protected abstract String key();

    /**
     * 额外数据
     */
    protected void addExtraData() {
    }

    /**
     * 获取JSON数据
     *
     * @return
     */
    String toJson() {
        // getSignParameter receives the map while it holds only nonce and timestamp, because the
        // entity JSON and checksum are added afterwards; the MD5 is taken over that result with
        // app_key appended.
        Map<String, Object> map = new HashMap<>();
        //生成随机数nonce、当前时间戳timestamp、签名checksum
        map.put("nonce", UUID.randomUUID().toString());
        map.put("timestamp", TimeUtil.getCurrentTimestamp());
        String signText = entity.getSignParameter(map) + ConstantParam.app_key;
        String checksum = MD5.getMd5String(signText);
        map.put(key(), entity.toJson());
        map.put("checksum", checksum);

        // recycle() runs only after entity.toJson() has already been placed in the map.
        entity.recycle();

        return new JSONObject(map).toString();
    }

    /**
     * Builds the body lazily: toJson() runs only when the network layer asks for bytes, and
     * getBytes() uses the platform default charset.
     */
    static class EventReq extends BaseRequest {

        private BaseEvent event;

        EventReq(BaseEvent event) {
            this.event = event;
        }

        @Override
        public String getUrl() {
            return AnalyticsManager.getUrl() + "event";
        }

        @Override
        public byte[] getByteBuffer() {
            return event.toJson().getBytes();
        }
    }

    /**
     * Stores the entity locally without sending; addExtraData() runs first so its changes are
     * persisted.
     */
    public void save() {

        addExtraData();
        AnalyticsDataHelper.getInstance(getContext()).addEvent(entity, null);
    }

    /**
     * This instance is the callback, so onSuccess or onFailed decides whether the entity is kept
     * locally.
     */
    public void request() {
        addExtraData();
        EventReq request = new EventReq(this);
        request.setCallback(this);
        CNetHttpTransfer.getInstance().netPostGetData(getContext(), request);
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        AnaLogUtil.d(context, "NdAnalytics", "event:" + eventId() + "::state=" + state + ";stateMsg=" + stateMsg);
        extraAction();

        // A reply with any state other than "SUCCESS" still stores the entity again.
        if (!"SUCCESS".equals(state)) {
            AnalyticsDataHelper.getInstance(getContext()).addEvent(entity, null);
        }
    }

    @Override
    public void onFailed(int code, Exception e) {
        AnaLogUtil.d(context, "NdAnalytics", "event:" + eventId() + "::errorCode=" + code + ";Exception=" + e);
        extraAction();

        AnalyticsDataHelper.getInstance(getContext()).addEvent(entity, null);
    }

    /**
     * Hook called from both callbacks before the entity is stored; empty by default.
     */
    protected void extraAction() {
    }
}
