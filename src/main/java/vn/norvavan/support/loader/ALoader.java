/*
 * Fetches JSON over HTTP or from files, turns it into objects with Gson, and runs background work
 * on a shared pool of five threads. Static helpers read a stream, a local file or a POST response
 * into a target Type, parsing leniently and returning null on failure. A Builder, from startFor or
 * built directly, collects a URL, type, headers, payload and callback. ok hands it to the
 * singleton, which runs execute on the pool, using postData when a payload was set and loadData
 * otherwise. Builder callbacks run on the pool thread, while startZeroTask runs load on the pool
 * and posts onLoaded to the main looper through the handler.
 */
package vn.norvavan.support.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.norvavan.support.util.Formatter;

public class ALoader {
    /**
     * Created when the class is first loaded, so getInstance never returns null and every caller
     * shares one pool and one handler.
     */
    private static ALoader sInstance = new ALoader();
    /**
     * Codes passed to OnLoadCallback.onFailed; loadData chooses one by which status or exception
     * stopped it, while the POST path of Builder.execute reports only ERROR_UNKNOWN.
     */
    public static final int ERROR_NETWORK               = 100;
    public static final int ERROR_INVALID_JSON          = 150;
    public static final int ERROR_SERVER                = 200;
    public static final int ERROR_INVALID_URL           = 500;
    public static final int ERROR_IO                    = 700;
    public static final int ERROR_UNKNOWN               = -1000;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever pool thread sent
     * the message.
     */
    private MyHandler mHandler = new MyHandler(Looper.getMainLooper());
    private ExecutorService mExecutorService;

    private ALoader() {
        // At most five tasks run at once; further ok and startZeroTask submissions queue until a
        // thread is free.
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    public static ALoader getInstance() { return sInstance; }

    private static class MyHandler extends Handler {
        MyHandler(Looper looper) { super(looper); }
        @Override
        public void handleMessage(Message msg) {
            ZeroLoaderTask task = (ZeroLoaderTask) msg.obj;
            if (task != null && task.mCallback != null)
                task.mCallback.onLoaded(task.mData);
        }
    }

    /**
     * Parses the whole stream as one lenient JSON value and returns null on a parse error; the
     * stream is not closed here, so the caller still owns it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadFromStream(InputStream inputStream, Type type) {
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
            reader.setLenient(true);
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T loadLocalData(String filePath, Type type) {
        // readLine drops each line terminator, so the text reaches Gson as one line; JSON
        // tolerates that between tokens.
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = null;

        try {
            FileInputStream fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis));
            String buffer;
            while ((buffer = reader.readLine()) != null)
                fileData.append(buffer);

            Gson gson = new Gson();
            JsonReader jsonReader = new JsonReader(new StringReader(fileData.toString()));
            jsonReader.setLenient(true);
            return gson.fromJson(jsonReader, type);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { e.printStackTrace(); }
        }
        // Reached for a missing or unreadable file or malformed JSON, after the finally block has
        // closed the reader.
        return null;
    }

    /**
     * Encodes with the platform default charset and delegates to the byte-array overload; a null
     * string means no body is written.
     */
    public static <T> T postData(String link, Map<String, String> requestProperties, String postString, Type type) {
        byte[] data = (postString != null)? postString.getBytes() : null;
        return postData(link, requestProperties, data, type);
    }

    /**
     * The map becomes a body string through Formatter.mapToString, then passes through the string
     * and byte overloads; if encoding throws, nothing is sent and null is returned.
     */
    public static <T> T postData(String link, Map<String, String> requestProperties, Map<String,String> postDataMap, Type type) {
        try {
            String postString = Formatter.mapToString(postDataMap);
            return postData(link, requestProperties, postString, type);
        } catch (UnsupportedEncodingException e) { e.printStackTrace();}
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T postData(String link, Map<String, String> requestProperties, byte[] data, Type type) {
        if (link == null || link.length() < 1) return null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();

            // Headers must be set before getOutputStream or getResponseCode, since either one
            // connects and HttpURLConnection rejects header changes afterwards.
            if (requestProperties != null && requestProperties.size() > 0) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet())
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            if (data != null) {
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }

            // On a non-200 status, the error body is read and parsed into the same target type as
            // a success body. Without an error body, null is returned.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Example: a 404 whose body is {"message":"x"} is parsed below into the target
                // type and returned as a non-null object, just like a 200 body.
                if (connection.getErrorStream() == null) return null;
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }

            StringBuilder builder = new StringBuilder();
            String buffer;

            while ((buffer = reader.readLine()) != null)
                builder.append(buffer);

            // An empty body, from success or error, yields null, as does any IOException or parse
            // failure caught below.
            if (builder.length() > 0) {
                Gson gson = new Gson();
                JsonReader jsonReader = new JsonReader(new StringReader(builder.toString()));
                jsonReader.setLenient(true);
                return gson.fromJson(jsonReader, type);
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { e.printStackTrace(); }
            // Runs on every path after the connection was opened, including the early return when
            // no error body exists.
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    /**
     * FileWriter replaces any existing file; try-with-resources closes both the writer and the
     * caller's reader, and IOExceptions propagate to the caller.
     */
    public static void saveStream(String fileFullPath, InputStreamReader inputStream) throws IOException {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileFullPath));
             BufferedReader reader = new BufferedReader(inputStream)) {
            String buffer;
            while ((buffer = reader.readLine()) != null)
                writer.write(buffer);
            writer.flush();
        }
    }

    private void startLoading(Builder builder) {
        LoaderTask task = new LoaderTask();
        task.builder = builder;
        mExecutorService.submit(task);
    }

    /**
     * Blocking GET on whatever thread calls it, a pool thread when reached through Builder.ok;
     * each handled outcome ends in one onLoaded or onFailed call.
     */
    @SuppressWarnings("unchecked")
    public <T> void loadData(String url, Type type, boolean useCache,
                             boolean resultAutoMapping, int timeOut,
                             Map<String, String> requestProperties,
                             OnDataPreProcessor processor,
                             OnLoadCallback<T> callback,
                             Gson customGson) {
        if (url == null || url.length() < 1) {
            if (callback != null) callback.onFailed(ERROR_INVALID_URL);
            return;
        }

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        int errorCode = ERROR_UNKNOWN;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A timeout of 0, the Builder default, makes HttpURLConnection wait indefinitely to
            // connect and to read.
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);

            if (requestProperties != null && requestProperties.size() > 0) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet())
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // setDefaultUseCaches changes the default for URL connections opened later, not only
            // this one.
            connection.setUseCaches(useCache);
            connection.setDefaultUseCaches(useCache);
            // Any status other than 200, including 204, becomes ERROR_SERVER; the return still
            // runs finally, which disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (callback != null) callback.onFailed(ERROR_SERVER);
                return;
            }
            StringBuilder builder = new StringBuilder();
            String buffer;
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((buffer = reader.readLine()) != null) builder.append(buffer);

            String result = builder.toString();
            if (processor != null) result = processor.onProcess(result);

            // A plain Class that can hold a String gets the raw text without Gson: String.class
            // and Object.class both pass isAssignableFrom(String.class), while a ParameterizedType
            // such as List<Foo> skips the cast and goes to Gson.
            if (!(type instanceof ParameterizedType) && ((Class<?>) type).isAssignableFrom(String.class)) {
                if (callback != null) callback.onLoaded((T)result);
            } else {
                Gson gson = (customGson != null)? customGson : new Gson();
                JsonReader jsonReader = new JsonReader(new StringReader(result));
                jsonReader.setLenient(true);
                T data = gson.fromJson(jsonReader, type);
                if (callback != null) callback.onLoaded(data);
            }
            return;
        } catch (JsonParseException e) {
            errorCode = ERROR_INVALID_JSON;
            e.printStackTrace();
        } catch (MalformedURLException e) {
            // Caught before the general IOException because MalformedURLException is a subclass of
            // it.
            errorCode = ERROR_INVALID_URL;
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = ERROR_IO;
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) { e.printStackTrace(); }
            if (connection != null) connection.disconnect();
        }
        // Reached only after one of the handled failures above.
        if (callback != null) callback.onFailed(errorCode);
    }

    public <T> Builder<T> startFor(String url, Class<T> resultType) {
        return new Builder<>(url, resultType);
    }

    /**
     * callback.load runs on a pool thread; its result, null included, reaches callback.onLoaded on
     * the main thread through mHandler.
     */
    public <Params, Result> void startZeroTask(OnZeroCallback<Params, Result> callback, Params... params) {
        ZeroLoaderTask<Params,Result> zeroLoaderTask = new ZeroLoaderTask<>(callback, params);
        mExecutorService.submit(zeroLoaderTask);
    }
    
    /**
     * Both methods run on the loading thread, not the main thread.
     */
    public interface OnLoadCallback<T> {
        void onLoaded(T t);
        void onFailed(int errorCode);
    }

    public interface OnDataPreProcessor {
        String onProcess(String data);
    }
    
    public interface OnZeroCallback<Params, Result> {
        Result load(Params... params);
        void onLoaded(Result result);
    }
    
    class LoaderTask implements Runnable {
        Builder builder;

        @Override
        public void run() {
            builder.execute();
        }
    }

    /**
     * mData is written in run before the task posts itself, and handleMessage reads it on the main
     * thread, so onLoaded always follows load.
     */
    class ZeroLoaderTask<Params, Result> implements Runnable {
        OnZeroCallback<Params, Result> mCallback;
        Result mData;
        Params[] mVarArgs;

        @SafeVarargs
        ZeroLoaderTask(OnZeroCallback<Params, Result> callback, Params... varArgs) {
            mCallback = callback;
            mVarArgs = varArgs;
        }

        @Override
        public void run() {
            if (mCallback != null) {
                mData = mCallback.load(mVarArgs);
                mHandler.obtainMessage(1,this).sendToTarget();
            }
        }
    }

    public static class Builder<T> {
        private String mLink;
        private Type mObjectType;
        private boolean mUseDefault;
        private boolean mUsePostMethod;
        /**
         * execute picks mPayloadString first, then mPayLoadData, then this map, so setUsePost's
         * map is sent only when no string or byte payload is set.
         */
        private Map<String, String> mPayload;
        private int mTimeOut;
        private boolean mUseCache;
        private boolean mAutoResult;
        private Map<String, String> mRequestProperties;
        private OnLoadCallback<T> mCallback;
        private OnDataPreProcessor mDataPreProcessor;
        private Gson mCustomGson;
        private String mPayloadString;
        private byte[] mPayLoadData;

        public Builder() {}
        public Builder(String url, Type resultType) {
            mObjectType = resultType;
            mLink = url;
        }

        /**
         * A null key is ignored and the map is created on first use; after setRequestProperties,
         * entries go into the caller's own map.
         */
        public Builder addRequestProperty(String key, String value) {
            if (key == null) return this;
            if (mRequestProperties == null) mRequestProperties = new HashMap<>();
            mRequestProperties.put(key, value);
            return this;
        }

        void execute() {
            // Every payload setter switches to POST, and no setter switches back to GET.
            if (mUsePostMethod) {
                T data;
                if (mPayloadString != null)
                    data = postData(mLink, mRequestProperties, mPayloadString, mObjectType);
                else if (mPayLoadData != null)
                    data = postData(mLink, mRequestProperties, mPayLoadData, mObjectType);
                else
                    data = postData(mLink, mRequestProperties, mPayload, mObjectType);
                // postData returns null for every failure, so the cause is lost and ERROR_UNKNOWN
                // is reported.
                if (mCallback != null) {
                    if (data != null) mCallback.onLoaded(data); else mCallback.onFailed(ERROR_UNKNOWN);
                }
            } else {
                // Only this GET path applies the preprocessor, cache flag, timeout and custom
                // Gson.
                ALoader.getInstance().loadData(mLink, mObjectType, mUseCache, mAutoResult,
                        mTimeOut, mRequestProperties, mDataPreProcessor, mCallback, mCustomGson);
            }
        }

        /**
         * Returns at once; the request and the callback happen later on a pool thread.
         */
        public void ok() {
            ALoader.getInstance().startLoading(this);
        }

        public Builder setAutoResultData() {
            mAutoResult = true;
            return this;
        }

        public Builder setCallback(OnLoadCallback<T> callback) {
            mCallback = callback;
            return this;
        }

        public Builder setCustomGson(Gson customGson) {
            mCustomGson = customGson;
            return this;
        }

        public Builder setDataPreProcessor(OnDataPreProcessor processor) {
            mDataPreProcessor = processor;
            return this;
        }

        public Builder setLink(String link) {
            mLink = link;
            return this;
        }

        public Builder setObjectType(Type objectType) {
            mObjectType = objectType;
            return this;
        }

        /**
         * This setter and setPayloadString clear the other payload forms, so the later of the two
         * wins.
         */
        public Builder setPayloadData(byte[] payload) {
            mUsePostMethod = true;
            mPayLoadData = payload;
            mPayloadString = null;
            mPayload = null;
            return this;
        }

        public Builder setPayloadString(String payload) {
            mUsePostMethod = true;
            mPayloadString = payload;
            mPayload = null;
            mPayLoadData = null;
            return this;
        }

        public Builder setRequestProperties(Map<String, String> requestProperties) {
            mRequestProperties = requestProperties;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            mTimeOut = timeOut;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            mUseCache = useCache;
            return this;
        }

        /**
         * Keeps any string or byte payload already set, and those still take precedence in
         * execute.
         */
        public Builder setUsePost(HashMap<String, String> payload) {
            mUsePostMethod  = true;
            mPayload = payload;
            return this;
        }

        /**
         * A null agent is ignored; otherwise this replaces any User-Agent entry, including one
         * from addRequestProperty or setRequestProperties.
         */
        public Builder setUserAgent(String userAgent) {
            if (userAgent != null) {
                if (mRequestProperties == null) mRequestProperties = new HashMap<>();
                mRequestProperties.put("User-Agent", userAgent);
            }
            return this;
        }

        public Builder useDefault() {
            mUseDefault = true;
            return this;
        }
    }
}
