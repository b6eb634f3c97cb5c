/*
 * Sends each request through one fixed pipeline. execute checks the request with the subclass's
 * check, normalizes the JSON body and joins the query parameters. It then gets a signature from a
 * SignGenerator that is loaded lazily, and passes everything to the subclass's doExecute, either
 * on the caller's thread or on a fixed-size pool. On the async path an AsyncResponse is returned
 * at once; its getters block on a latch until the pool task stores the real Response. The signer
 * is loaded once per client instance and shared across threads, and close stops the pool.
 */
package io.github.ixsatix.open.client;

import com.alibaba.fastjson.JSON;

import io.github.ixsatix.open.constant.BizCode;
import io.github.ixsatix.open.constant.CommonConstant;
import io.github.ixsatix.open.model.Config;
import io.github.ixsatix.open.model.HttpResponse;
import io.github.ixsatix.open.model.Method;
import io.github.ixsatix.open.model.Response;
import io.github.ixsatix.open.spi.SignGenerator;

import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * title client 基础实现，主要实现client的基本方法
 * 后期，如果新增其他的实现方法,依旧继承该类
 *
 */
public abstract class BaseClient implements Client {

    /**
     * 配置
     */
    protected final Config config;
    /**
     * 执行器
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors() * 2,
            Runtime.getRuntime().availableProcessors() * 2,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1000), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "gd-http-client-executor-");
        }
    });
    /**
     * 签名生成器
     */
    private volatile SignGenerator signGenerator;

    /**
     * The config is stored as given; its access key and secret key are read again on every
     * signing.
     */
    public BaseClient(Config conf) {
        this.config = conf;
    }

    /**
     * 关闭Client
     *
     * @throws Exception 异常
     */
    @Override
    public void close() throws Exception {
        // shutdown lets tasks already queued finish but accepts no new ones, so an async execute
        // after close is rejected with RejectedExecutionException.
        executor.shutdown();
    }

    /**
     * 校验
     *
     * @param uri         请求url
     * @param method      请求http方法
     * @param requestBody 请求参数
     * @return 校验结果
     */
    protected abstract boolean check(String uri, Method method, String requestBody);

    /**
     * Uses double-checked locking on the volatile field, so the ServiceLoader scan runs at most
     * once per client. If several providers exist, the last one found wins. If none exists, a
     * RuntimeException is thrown, which execute turns into GEN_SIGN_ERROR.
     */
    private String generateSign(String uri, Method method, String requestBody, String queryString, Long time) throws Exception {
        if (signGenerator == null) {
            synchronized (this) {
                if (signGenerator == null) {
                    ServiceLoader<SignGenerator> loader = ServiceLoader.load(SignGenerator.class);
                    SignGenerator signGen = null;
                    for (SignGenerator sign : loader) {
                        signGen = sign;
                    }
                    if (signGen == null) {
                        throw new RuntimeException(BizCode.INIT_CLIENT_ERROR.getMessage());
                    }
                    signGenerator = signGen;
                }
            }
        }
        // The signature covers uri, method, normalized body, joined query string and timestamp,
        // plus the configured access and secret keys, so all of these must match what is later
        // sent.
        return this.signGenerator.generateSign(uri, method, requestBody, config.getAccessKey(), config.getSecretKey(), queryString, time);
    }


    /**
     * Receives the values that execute has already prepared: the normalized body, the joined query
     * string, the timestamp in seconds and the signature. function may be null.
     */
    protected abstract <T> Response<T> doExecute(String uri, Method method, String requestBody, String queryString, Map<String, String> headers, Long time, String sign, Class<T> clazz, Function<? super HttpResponse, ? extends Response<T>> function);

    /**
     * 执行请求
     *
     * @param uri         请求url
     * @param method      请求http方法
     * @param requestBody 请求参数
     * @param clazz       数据返回类类型
     * @param async       请求是否异步
     * @param function    自定义函数返回结果
     * @return 返回结果
     */
    @Override
    public final <T> Response<T> execute(String uri, Method method, String requestBody, Map<String, String> queryParams, Map<String, String> headers,
                                         Class<T> clazz, boolean async, Function<? super HttpResponse, ? extends Response<T>> function) {
        // A failed check returns CLIENT_PARAMS_ERROR before anything is signed or sent.
        if (!check(uri, method, requestBody)) {
            return Response.fail(BizCode.CLIENT_PARAMS_ERROR, CommonConstant.BIZ_ERROR);
        }
        // 时间戳
        Long time = System.currentTimeMillis() / 1000L;
        // 请求参数处理
        if (StringUtils.isBlank(requestBody) || CommonConstant.JSON_EMPTY_OBJECT.equals(requestBody) || CommonConstant.JSON_EMPTY_ARRAY.equals(requestBody)) {
            // Blank text and the empty JSON object and array constants are all sent, and signed,
            // as an empty string.
            requestBody = "";
        } else {
            // Re-serializes the JSON through fastjson so that the signed text and the sent text
            // are the same string. Text that is not valid JSON makes fastjson throw out of
            // execute.
            requestBody = JSON.parse(requestBody).toString();
        }
        // The body is final from here on and is reused both for signing and for the request,
        // including inside the async task.
        StringBuilder body = new StringBuilder(requestBody);
        // 参数校验
        if (queryParams == null) {
            // A null map is treated as no query parameters, so queryString becomes an empty
            // string.
            queryParams = Collections.emptyMap();
        }
        // Joins the entries in the map's iteration order without URL-encoding them. Two entries
        // give key1 EQUALS value1 SEPARATOR key2 EQUALS value2.
        String queryString = queryParams.entrySet().stream()
                .map(entry -> entry.getKey() + CommonConstant.EQUALS + entry.getValue())
                .reduce((a, b) -> a + CommonConstant.SEPARATOR + b).orElse("");

        String sign = null;
        try {
            // 预先生成签名，做参数校验
            sign = generateSign(uri, method, body.toString(), queryString, time);
        } catch (Exception e) {
            // Any signing failure, including the case where no SignGenerator provider is found,
            // returns GEN_SIGN_ERROR with status 500.
            return Response.fail(BizCode.GEN_SIGN_ERROR, 500);
        }
        // The lambda below needs an effectively final copy, because sign is assigned inside the
        // try.
        String finalSign = sign;
        // 等待业务数据返回
        if (async) {
            AsyncResponse<T> asyncResponse = new AsyncResponse<>();
            // Runs on the pool. With all threads busy and 1000 tasks queued, the default policy
            // throws RejectedExecutionException to the caller. A failure on the pool thread becomes
            // CLIENT_EXECUTE, so the getters never wait forever.
            executor.execute(() -> {
                Response<T> result;
                try {
                    result = doExecute(uri, method, body.toString(), queryString, headers, time, finalSign, clazz, function);
                } catch (Exception e) {
                    // A failure on the pool thread is reported through the response instead of
                    // being lost on that thread.
                    result = Response.fail(BizCode.CLIENT_EXECUTE, 500);
                }
                asyncResponse.setData(result);
            });
            return asyncResponse;
        }
        // The synchronous path runs on the caller's thread, and exceptions from doExecute
        // propagate to the caller unchanged.
        return doExecute(uri, method, body.toString(), queryString, headers, time, sign, clazz, function);
    }

    /**
     * A placeholder that is returned before the request runs. It is filled exactly once by the
     * pool task, and the latch of count 1 makes each overridden getter wait for that moment.
     */
    static class AsyncResponse<T> extends Response<T> {

        CountDownLatch countDownLatch = new CountDownLatch(1);

        private Response<T> response;

        @Override
        public T getData() {
            // Blocks until setData has run. An interrupt while waiting surfaces as a
            // RuntimeException.
            return await() ? response.getData() : null;
        }

        /**
         * The field is written before countDown, so any thread released by the latch sees the
         * stored response.
         */
        public void setData(Response<T> data) {
            this.response = data;
            this.countDownLatch.countDown();
        }

        @Override
        public Integer getHttpStatus() {
            return await() ? response.getHttpStatus() : null;
        }

        private boolean await() {
            try {
                this.countDownLatch.await();
                return true;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getCode() {
            return await() ? response.getCode() : null;
        }

        @Override
        public String toString() {
            return await() ? response.toString() : super.toString();
        }

        @Override
        public String getMessage() {
            return await() ? response.getMessage() : null;
        }


    }


}
