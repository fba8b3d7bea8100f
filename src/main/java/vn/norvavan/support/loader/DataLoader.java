package vn.norvavan.support.loader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous loads through ALoader's loading code: the calling thread does the request and gets
 * the parsed object, or null on any failure. Not for the main thread.
 */
public class DataLoader {
    public static <T> T loadData(String url, Class<T> type) {
        return new Builder<T>(type).setLink(url).ok();
    }

    public static class Builder<T> {
        private String mLink;
        private Type mObjectType;
        private Map<String, String> mRequestProperties;
        private ALoader.OnDataPreProcessor mDataPreProcessor;

        public Builder() {}

        public Builder(Type objectType) {
            mObjectType = objectType;
        }

        /**
         * A null key is ignored.
         */
        public Builder<T> addRequestProperty(String key, String value) {
            if (key == null) return this;
            if (mRequestProperties == null) mRequestProperties = new HashMap<>();
            mRequestProperties.put(key, value);
            return this;
        }

        public Builder<T> setDataPreProcessor(ALoader.OnDataPreProcessor processor) {
            mDataPreProcessor = processor;
            return this;
        }

        public Builder<T> setLink(String link) {
            mLink = link;
            return this;
        }

        public Builder<T> setObjectType(Type objectType) {
            mObjectType = objectType;
            return this;
        }

        /**
         * Runs the GET on this thread and returns the result, or null on failure.
         */
        public T ok() {
            final Object[] result = new Object[1];
            ALoader.getInstance().loadData(mLink, mObjectType, false, false, 0, mRequestProperties,
                    mDataPreProcessor, new ALoader.OnLoadCallback<T>() {
                        @Override
                        public void onLoaded(T t) {
                            result[0] = t;
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            result[0] = null;
                        }
                    }, null);
            @SuppressWarnings("unchecked") T t = (T) result[0];
            return t;
        }
    }
}
