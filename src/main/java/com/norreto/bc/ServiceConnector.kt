/*
 * Builds one Retrofit client for the mobile backend and exposes its typed endpoints, plus helpers
 * that wrap strings and stored files as multipart parts. The first read of instance lazily builds
 * retrofit, which reads client, which in turn builds a fresh logging interceptor. A form upload
 * pairs createPartFromString for the data part with prepareFilePart for each file, then passes
 * both to submitForm.
 */
package com.norreto.bc

import android.webkit.MimeTypeMap
import com.norreto.BuildConfig
import com.norreto.bo.ws.BaseResponse
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.LoginResponse
import com.norreto.bo.ws.SchemaResponse
import com.norreto.util.getAlbumStorageDir
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

object ServiceConnector
{
    // This URL is absolute, so the @POST annotations below send requests to this path instead of
    // resolving against the base URL given to the Retrofit builder.
    private const val API_URL = "https://cms.backend.example/mobile-ws/"
    interface ServiceInterface
    {
        // login, logout and getSchemas all POST to the same URL, so only the CallObject body and
        // the expected response type tell them apart.
        @POST(API_URL)
        fun login(@Body callObject: CallObject): Call<LoginResponse>
            
        @POST(API_URL)
        fun logout(@Body callObject: CallObject): Call<BaseResponse>
            
        @POST(API_URL)
        fun getSchemas(@Body callObject: CallObject): Call<SchemaResponse>
            
        @Multipart
        @POST(API_URL)
        fun submitForm(
            @Part("data") data: RequestBody,
            @Part files: List<MultipartBody.Part>
        ): Call<ResponseBody>
            
        // Because of @Streaming the body is not buffered, so the caller must read and close the
        // returned ResponseBody; @Url supplies the address on each call.
        @Streaming
        @GET
        fun downloadDocument(@Url url: String): Call<ResponseBody>
    }
    
    // As a getter this builds a new client on every read, but here it is read only once, when
    // retrofit is first initialised.
    private val client: OkHttpClient
        get() = OkHttpClient.Builder()
            .addNetworkInterceptor(loggingInterceptor)
            .build()
    
    private val loggingInterceptor: HttpLoggingInterceptor
        get() = HttpLoggingInterceptor().apply {
            // Debug builds log the headers and bodies of requests and responses; release builds
            // log nothing.
            level = if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }
    
    fun createPartFromString(descriptionString: String): RequestBody {
        return descriptionString.toRequestBody(MultipartBody.FORM)
    }
    
    fun prepareFilePart(filename: String): MultipartBody.Part
    {
        // The file is resolved inside the album storage directory. The same string becomes the
        // part name, while file.name, its last path segment, is sent as the file name.
        val file = File(getAlbumStorageDir(), filename)
        
        // create RequestBody instance from file
        val requestFile = file.asRequestBody(getMimeType(file.absolutePath)?.toMediaTypeOrNull())
        
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(filename, file.name, requestFile)
    }
    
    private fun getMimeType(url: String): String?
    {
        // For example, a path ending in photo.jpg gives the extension jpg and usually image/jpeg.
        // An unknown extension yields null, and the file part is then sent without a content type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(client)
            .baseUrl("https://cms.backend.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    val instance: ServiceInterface by lazy {
        retrofit.create(ServiceInterface::class.java)
    }
}
