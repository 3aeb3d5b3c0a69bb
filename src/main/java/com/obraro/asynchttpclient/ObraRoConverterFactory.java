/*
 * Retrofit converter factory that picks a response-body converter from the declared result type.
 * SiteInfo and GetEncryptKeyResponseHolder are parsed from the JSON body, Bitmap is decoded from
 * the byte stream, and every other type gets the raw body string. Each converter is a stateless
 * singleton reached through its INSTANCE field, and instances of the factory come only from
 * create().
 */
package com.obraro.asynchttpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obraro.object.SiteInfo;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

import timber.log.Timber;

public class ObraRoConverterFactory extends Converter.Factory {
    public static ObraRoConverterFactory create() {
        return new ObraRoConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // These are exact class-identity checks, so a subclass or parameterized type falls through
        // to the string converter.
        if (type == SiteInfo.class) {
            return ObraRoConverter.SiteInfoResponseBodyConverter.INSTANCE;
        } else if (type == GetEncryptKeyRx.GetEncryptKeyResponseHolder.class) {
            return ObraRoConverter.GetEncryptKeyResponseBodyConverter.INSTANCE;
        } else if (type == Bitmap.class) {
            return ObraRoConverter.BitmapResponseBodyConverter.INSTANCE;
        }else{
            // The string converter returns a String, which only matches String-typed results such
            // as Response<String>.
            return ObraRoConverter.StringResponseBodyConverter.INSTANCE;
        }
    }

    private ObraRoConverterFactory() {
    }

    private static final class ObraRoConverter {

        static final class SiteInfoResponseBodyConverter implements Converter<ResponseBody, SiteInfo> {
            static final SiteInfoResponseBodyConverter INSTANCE = new SiteInfoResponseBodyConverter();

            @Override
            public SiteInfo convert(ResponseBody value) throws IOException {
                // string() reads the whole body into memory, and the full text is logged at debug
                // level.
                String valueString = value.string();
                Timber.d( "ResponseBody : " + valueString);
                SiteInfo siteInfo;
                try{
                    siteInfo = SiteInfo.newInstance(new JSONObject(valueString));
                }catch (JSONException e){
                    siteInfo = new SiteInfo();
                }
                return siteInfo;
            }
        }
        static final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
            static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

            @Override
            public String convert(ResponseBody value) throws IOException {
                return value.string();
            }
        }

        static final class GetEncryptKeyResponseBodyConverter implements Converter<ResponseBody, GetEncryptKeyRx.GetEncryptKeyResponseHolder> {
            static final GetEncryptKeyResponseBodyConverter INSTANCE = new GetEncryptKeyResponseBodyConverter();

            @Override
            public GetEncryptKeyRx.GetEncryptKeyResponseHolder convert(ResponseBody value) throws IOException {
                String valueString = value.string();
                Timber.d( "ResponseBody : " + valueString);
                GetEncryptKeyRx.GetEncryptKeyResponseHolder getEncryptKeyResponseHolder;
                try{
                    getEncryptKeyResponseHolder = GetEncryptKeyRx.GetEncryptKeyResponseHolder.newInstance(new JSONObject(valueString));
                }catch (JSONException e){
                    getEncryptKeyResponseHolder = new GetEncryptKeyRx.GetEncryptKeyResponseHolder();
                }
                return getEncryptKeyResponseHolder;
            }
        }

        static final class BitmapResponseBodyConverter implements Converter<ResponseBody, Bitmap> {
            static final BitmapResponseBodyConverter INSTANCE = new BitmapResponseBodyConverter();

            @Override
            public Bitmap convert(ResponseBody value) throws IOException {
                try {
                    // decodeStream returns null when the bytes are not a decodable image. The
                    // finally block closes the body because the stream is read directly rather
                    // than through string().
                    return BitmapFactory.decodeStream(value.byteStream());
                } finally {
                    value.close();
                }
            }
        }

    }
}
