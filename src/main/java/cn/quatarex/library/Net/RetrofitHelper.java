/*
 * Builds Retrofit API instances and file transfer calls on one shared OkHttpClient. The static
 * initializer creates the client once, with a logging interceptor and 30-second connect, read and
 * write timeouts. Each createApi, getUpgradeApi or getHelpApi call builds a new Retrofit against
 * the base URL in effect at that moment. createApi adds an RxJava2 call adapter and a Gson
 * converter with custom adapters for numeric types and ReturnCode. The upload methods wrap each
 * form field as its own multipart part. The download methods use DownLoadApi, either as a Flowable
 * or synchronously writing to a file.
 */
package cn.quatarex.library.Net;

import cn.quatarex.library.Net.api.DownLoadApi;
import cn.quatarex.library.Net.api.FileUploadService;
import cn.quatarex.library.Net.bean.UploadResult;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.FileUtils;
import cn.quatarex.library.adapter.DoubleTypeAdapter;
import cn.quatarex.library.adapter.IntegerTypeAdapter;
import cn.quatarex.library.adapter.LongTypeAdapter;
import cn.quatarex.library.adapter.ReturnCodeTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    static {
        // Runs before any method can read the client. mOkHttpClient is declared below without an
        // initializer, so the value set here is kept rather than reset.
        initOkHttpClient();
    }

    private static OkHttpClient mOkHttpClient;
    /**
     * Every builder below reads this at call time, so changing it affects only APIs and calls
     * built afterwards.
     */
    public static String URL = "https://203.0.113.10:8080/gdog/";
    /**
     * Used only by getHelpApi.
     */
    public static String URL_DOWNLOAD = "https://203.0.113.10:8080/Data/";

    private static void initOkHttpClient() {
        // The interceptor keeps its default level, NONE, so as configured here it logs nothing.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // The null checks and the class lock let this run only once. Since the static initializer
        // is its only caller, it runs once anyway.
        if (mOkHttpClient == null) {
            synchronized (RetrofitHelper.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(httpLoggingInterceptor)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    public static <T> T createApi(Class<T> clazz) {
        // Same as createApi(clazz, false): all fields are serialized, not only those marked
        // @Expose.
        return createApi(clazz, false);
    }

    public static <T> T  createApi(Class<T> clazz, boolean excludeNoExpose) {
        // Builds a new Retrofit and a new proxy on each call; only the OkHttpClient is shared
        // between them.
        return new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson(excludeNoExpose))).build().create(clazz);
    }

    private static Gson getGson(boolean excludeNoExpose) {
        // With true, Gson reads and writes only fields annotated @Expose. Otherwise both branches
        // register the same adapters for boxed and primitive int, double and long, and for
        // ReturnCode.
        if(excludeNoExpose) {
            return new GsonBuilder().registerTypeAdapter(Integer.class,
                    new IntegerTypeAdapter()).registerTypeAdapter(int.class,
                    new IntegerTypeAdapter()).registerTypeAdapter(Double.class,
                    new DoubleTypeAdapter()).registerTypeAdapter(double.class,
                    new DoubleTypeAdapter()).registerTypeAdapter(Long.class,
                    new LongTypeAdapter()).registerTypeAdapter(long.class,
                    new LongTypeAdapter()).registerTypeAdapter(ReturnCode.class,
                    new ReturnCodeTypeAdapter()).excludeFieldsWithoutExposeAnnotation().create();
        }
        return new GsonBuilder().registerTypeAdapter(Integer.class,
                new IntegerTypeAdapter()).registerTypeAdapter(int.class,
                new IntegerTypeAdapter()).registerTypeAdapter(Double.class,
                new DoubleTypeAdapter()).registerTypeAdapter(double.class,
                new DoubleTypeAdapter()).registerTypeAdapter(Long.class,
                new LongTypeAdapter()).registerTypeAdapter(long.class,
                new LongTypeAdapter()).registerTypeAdapter(ReturnCode.class,
                new ReturnCodeTypeAdapter()).create();
    }

    public static <T> T getUpgradeApi(Class<T> clazz) {
        // No call adapter or converter is added, so the API interface must stay within Retrofit's
        // built-in Call and ResponseBody handling.
        return new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .build().create(clazz);
    }

    public static <T> T getHelpApi(Class<T> clazz) {
        // Same bare setup as getUpgradeApi, but against URL_DOWNLOAD instead of URL.
        return new Retrofit.Builder()
                .baseUrl(URL_DOWNLOAD)
                .client(mOkHttpClient)
                .build().create(clazz);
    }

    /**
     * 上传文件
     *
     * @param file
     * @param token
     * @param doorLockId
     * @param lockId
     * @param voiceLength
     * @param date
     * @param type
     */
    public static Flowable<BaseResult<UploadResult>> uploadFile(File file, String token, String doorLockId, String lockId, long voiceLength, String date, int type) {
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part  和后端约定好Key，这里的partName是用file
        MultipartBody.Part filePart =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // Each text field becomes its own multipart part typed multipart/form-data. The token,
        // doorLockId, lockId and date text is read to build the parts, so these must be non-null.
        RequestBody tokenBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), token);
        // Numeric fields are sent as decimal text; for example type 2 becomes "2" and voiceLength
        // 3500 becomes "3500".
        RequestBody typeBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(type));


        // Java parameter order decides the mapping, so the arguments passed to service.upload must
        // keep the order of FileUploadService's parameters.
        RequestBody doorLockIdBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), doorLockId);

        RequestBody lockIdBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), lockId);

        RequestBody voiceLengthBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(voiceLength));

        RequestBody dateBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), date);


        //获取retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson(false)))
                .build();

        //获取 service
        FileUploadService service = retrofit.create(FileUploadService.class);

        //上传文件
        return service.upload(tokenBody,
                doorLockIdBody,
                lockIdBody,
                voiceLengthBody,
                dateBody,
                typeBody,
                filePart);
    }

    /**
     * 上传手表文件
     *
     * @param file
     * @param token
     * @param watchId
     * @param id
     * @param voiceLength
     * @param date
     * @param type
     */
    public static Flowable<BaseResult<UploadResult>> uploadWatchFile(File file, String token, String watchId, String id, long voiceLength, String date, int type) {
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part  和后端约定好Key，这里的partName是用file
        MultipartBody.Part filePart =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // Same part layout as uploadFile, with watchId and id in place of doorLockId and lockId,
        // sent through uploadWatch.
        RequestBody tokenBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), token);
        RequestBody typeBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(type));


        // As in uploadFile, the order of the arguments passed to uploadWatch must match
        // FileUploadService's parameter order.
        RequestBody watchIdBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), watchId);

        RequestBody idBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), id);

        RequestBody voiceLengthBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(voiceLength));

        RequestBody dateBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), date);


        //获取retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson(false)))
                .build();

        //获取 service
        FileUploadService service = retrofit.create(FileUploadService.class);

        //上传文件
        return service.uploadWatch(tokenBody,
                watchIdBody,
                idBody,
                voiceLengthBody,
                dateBody,
                typeBody,
                filePart);
    }

    /**
     * 下载文件
     * @param url
     */
    public static Flowable<ResponseBody> downloadFile(String url) {
        //获取retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        //获取 service
        DownLoadApi service = retrofit.create(DownLoadApi.class);

        //下载文件
        return service.download(url);
    }

    /**
     * 同步下载文件
     * @param fileUrl
     * @param destFilePath
     */

    public static File syncDownloadFile(String fileUrl, String destFilePath) {
        //获取retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        //获取 service
        DownLoadApi service = retrofit.create(DownLoadApi.class);

        // Any existing file at destFilePath is deleted before the request, so the download starts
        // from an empty path.
        File file = null;
        file = new File(destFilePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            // execute() runs the request on the calling thread, so on Android this must not be
            // called from the main thread. Retrofit's body() is null for an unsuccessful HTTP
            // status.
            FileUtils.writeResponseBodyToDisk(service.syncDownload(fileUrl).execute().body(), file, null);
        } catch (IOException e) {
            // Only an IOException during the request or write turns into a null return; every
            // other outcome returns the File object.
            file = null;
            e.printStackTrace();
        }
        if (null != file) {
            RfCxt.log("syncDownloadFile", "file = " + file.getAbsolutePath());
        }
        // Returns null after an IOException, otherwise the File for destFilePath.
        return file;
    }

}
