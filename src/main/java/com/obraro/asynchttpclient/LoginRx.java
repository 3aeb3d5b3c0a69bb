/*
 * Sends a login form POST through the BaseRetrofit pipeline, with the password RSA-encrypted
 * before it is stored. The order of calls matters: setEncryptionInfo must supply the Base64
 * modulus and exponent before setParamPassword, because the password setter reads them. doRequest
 * then builds the request from the two stored fields, and execute returns the base class's
 * observable of the raw string response.
 */
package com.obraro.asynchttpclient;

import android.content.Context;

import io.reactivex.Observable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LoginRx extends BaseRetrofit {
    private String loginName = "";
    private String password = "";

    private String exponent;
    private String modulus;

    public LoginRx(Context context) {
        super(context);
    }

    /**
     * Copies the Base64 key parts from the key response; setParamPassword depends on this having
     * run first.
     */
    public void setEncryptionInfo(GetEncryptKeyRx.GetEncryptKeyResponseHolder encryption){
        exponent = encryption.getExponent();
        modulus = encryption.getModulus();
    }

    public void setParamLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Decodes each Base64 key part to hex, builds an RSA public key, encrypts the password's
     * default-charset bytes and stores the ciphertext as Base64. If any step throws, for example
     * because modulus is still null, the exception is swallowed and password keeps its previous
     * value, initially "".
     */
    public void setParamPassword(String password) {
        try {
            String hexModulus = HexUtils.encodeHexStr(Base64Utils.decode(modulus));
            String hexExponent = HexUtils.encodeHexStr(Base64Utils.decode(exponent));
            PublicKey publicKey = RSAUtils.getPublicKey(hexModulus, hexExponent);
            byte[] encryptByte = RSAUtils.encryptData(password.getBytes(), publicKey);
            this.password = Base64Utils.encode(encryptByte);
        } catch (Exception ignored){
        }
    }

    /**
     * Hex-encodes an MD5 digest: each byte is masked to 0-255 and OR'd with 0x100 so toHexString
     * always gives three digits, and substring(1,3) keeps the last two. For example, 0x0A becomes
     * 0x10A, then "10a", then "0a". Returns null if MD5 is unavailable.
     */
    private String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    /**
     * Both calls post the form fields "loginame" and "loginpwd"; loginD11 also sends a token and
     * uses a different path.
     */
    interface LoginRxService {
        @FormUrlEncoded
        @POST("/kz/member/login")
        Observable<Response<String>> login(
                @Field("loginame") String loginName,
                @Field("loginpwd") String password
        );

        @FormUrlEncoded
        @POST("/clientsapi/member/login")
        Observable<Response<String>> loginD11(
                @Field("loginame") String loginName,
                @Field("loginpwd") String password,
                @Field("token") String token
        );
    }

    @Override
    protected Observable<Response<String>> doRequest() {
        LoginRxService service = retrofit.create(LoginRxService.class);
        // Only the plain login endpoint is called here, with the encrypted password or "" if
        // encryption failed.
        Observable<Response<String>> observable = service.login(loginName, password);

        return observable;
    }

    public Observable<Response<String>> execute() {
        return super.baseExecute();
    }

}
