/*
 * Declares the Retrofit endpoints the client calls on the licensing and account backend. Each
 * method maps to one HTTP request and returns its parsed body directly, so request classes such as
 * GetAccountManagementPageUrlRequest call these methods from loadDataFromNetwork and use the
 * result at once. Most endpoints share the path /mobile/licMobile and are told apart by a fixed
 * act query already in the path; Retrofit appends the @Query arguments to it in parameter order.
 * The later V2 methods instead take the API version as an {api} path segment and send credentials
 * as queries or form fields.
 */
package com.jalmelor.services.services;

import com.jalmelor.services.services.pojo.AndroidConfigResponse;
import com.jalmelor.services.services.pojo.AolApplicationInitResponse;
import com.jalmelor.services.services.pojo.BaseResponse;
import com.jalmelor.services.services.pojo.CreateDeviceResponseV2;
import com.jalmelor.services.services.pojo.DictionaryNewResponse;
import com.jalmelor.services.services.pojo.DictionaryResponse;
import com.jalmelor.services.services.pojo.EncryptPasswordResponse;
import com.jalmelor.services.services.pojo.GetClosestDnsResponse;
import com.jalmelor.services.services.pojo.GetDeviceControlPageResponse;
import com.jalmelor.services.services.pojo.GetDeviceResponseV2;
import com.jalmelor.services.services.pojo.GetServicesResponse;
import com.jalmelor.core.bean.InitBean;
import com.jalmelor.services.services.pojo.InitResponseV2;
import com.jalmelor.services.services.pojo.ProfileResponse;
import com.jalmelor.services.services.pojo.ProfileResponseV2;
import com.jalmelor.services.services.pojo.SerialResponse;
import com.jalmelor.services.services.pojo.SetupConnectionRawResponse;
import com.jalmelor.services.services.pojo.UsageResponse;
import com.jalmelor.services.services.pojo.VerifyPasswordResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.QueryName;

import java.util.List;
import java.util.Map;

public interface MobileService {

    /**
     * Retrofit keeps act=init from the path and appends the rest, so appId "A" and ovpnAndroid 1
     * give ?act=init&appid=A&ovpn_android=1. A null Integer drops that parameter.
     */
    @GET(value = "/mobile/licMobile?act=init")
    InitBean init(
            @Query(value = "appid") String appId,
            @Query(value = "ovpn_android") Integer ovpnAndroid
    );

    /**
     * This init overload also sends the caller's server list version and previous IP. The int is
     * primitive, so server_list_version is always sent, while a null oldIp is left out.
     */
    @GET(value = "/mobile/licMobile?act=init")
    InitBean init(
            @Query(value = "appid") String appId,
            @Query(value = "ovpn_android") Integer ovpnAndroid,
            @Query(value = "server_list_version") int serverListVersion,
            @Query(value = "old_ip") String oldIp
    );

    /**
     * Each entry of locationOption is appended after the fixed parameters as its own key=value
     * query pair, so location options can vary without changing this signature.
     */
    @GET(value = "/setup_connection")
    SetupConnectionRawResponse setupConnection(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "ovpn_android") Integer ovpnAndroid,
            @Query(value = "vpnhost") String vpnhost,
            @Query(value = "server_list_version") int serverListVersion,
            @Query(value = "old_ip") String oldIp,
            @QueryMap Map<String, String> locationOption
    );

    @GET(value = "/mobile/licMobile?act=verify_password")
    VerifyPasswordResponse verifyPassword(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword
    );

    /**
     * span is a primitive and is always sent; the string parameters, including spanflag, are
     * dropped when null.
     */
    @GET(value = "/mobile/licMobile?act=usage")
    UsageResponse usage(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "serial") String serial,
            @Query(value = "spanflag") String spanflag,
            @Query(value = "span") int span
    );

    /**
     * Uses its own path rather than licMobile, but takes the same first six parameters as
     * setupConnection, without the server list version, old IP or location options.
     */
    @GET(value = "/android/config")
    AndroidConfigResponse config(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "ovpn_android") Integer ovpnAndroid,
            @Query(value = "vpnhost") String vpnhost
    );

    @GET(value = "/mobile/licMobile?act=update")
    BaseResponse update(
            @Query(value = "appid") String appId,
            @Query(value = "os") String os,
            @Query(value = "serial") String serial,
            @Query(value = "version") String version
    );

    /**
     * Takes no arguments, so the request carries only act=get_closest_dns.
     */
    @GET(value = "/mobile/licMobile?act=get_closest_dns")
    GetClosestDnsResponse getClosestDns();

    /**
     * GetDeviceControlPageRequest passes a null encryptedPassword when coming from registration,
     * and Retrofit then omits encrypted_password from this query.
     */
    @GET(value = "/mobile/licMobile?act=get_device_control_page")
    GetDeviceControlPageResponse getDeviceControlPage(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid")  String devId
    );

    /**
     * This overload adds license_number. The four-argument profile below differs only by its
     * api-version header and the missing license number.
     */
    @GET(value = "/mobile/licMobile?act=profile")
    ProfileResponse profile(
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "appid") String appId,
            @Query(value = "license_number") String licenseNumber
    );

    @GET(value = "/mobile/licMobile?act=swap")
    BaseResponse swap(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "devname") String devName,
            @Query(value = "old_device_id") String oldDevId
    );

    @GET(value = "/mobile/licMobile?act=register")
    BaseResponse register(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "devname") String devName
    );

    @GET(value = "/mobile/licMobile?act=getserial")
    SerialResponse getSerial(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId
    );

    @GET(value = "/mobile/licMobile?act=devname")
    BaseResponse devName(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String encryptedPassword,
            @Query(value = "devid") String devId,
            @Query(value = "devname") String devName
    );

    /**
     * Unlike encryptPasswordV2, the cleartext value goes in a query named password and the URL has
     * no version segment.
     */
    @GET(value = "/mobile/licMobile?act=encrypt_password")
    EncryptPasswordResponse encryptPassword(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "password") String password
    );
    /**
     * {api} is filled from apiVersion and URL-encoded, so "v2" gives
     * /v2/system/encrypt_password.json. The cleartext is sent as cleartext_password.
     */
    @GET(value = "/{api}/system/encrypt_password.json")
    EncryptPasswordResponse encryptPasswordV2(
            @Path(value = "api") String apiVersion,
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "cleartext_password") String password
    );

    /**
     * Sends both the new and the current encrypted passwords and reuses VerifyPasswordResponse as
     * its reply type.
     */
    @GET(value = "/mobile/licMobile?act=change_password")
    VerifyPasswordResponse changePassword(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "encrypted_new_password") String encryptedNewPassword,
            @Query(value = "encrypted_password") String encryptedPassword
    );

    @GET(value = "/mobile/licMobile?act=reset_password")
    BaseResponse resetPassword(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email
    );

    /**
     * dictionary and dictionaryNew hit the same path with fmt=json fixed. They differ only in
     * sending hwid or category and in the response class the reply is parsed into.
     */
    @GET(value = "/dictionary?fmt=json")
    DictionaryResponse dictionary(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "hwid") String hwId
    );

    @GET(value = "/dictionary?fmt=json")
    DictionaryNewResponse dictionaryNew(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "category") String category
    );

    /**
     * A POST that still carries its metadata as URL queries; only errorInfoArr, the JSON array
     * string built by LogVpnErrorRequest, becomes the request body.
     */
    @POST(value = "/mobile/licMobile?act=log_vpn_error")
    BaseResponse logVpnError(
            @Query(value = "appid") String appId,
            @Query(value = "devid") String devId,
            @Query(value = "distributor") String distributor,
            @Query(value = "email") String email,
            @Query(value = "osname") String osName,
            @Query(value = "osversion") String androidVersion,
            @Query(value = "clientversion") String clientVersion,
            @Query(value = "clientip") String clientIp,
            @Body String errorInfoArr
    );

    @POST(value = "/mobile/licMobile?act=purchase")
    @FormUrlEncoded
    BaseResponse purchase(
            @Field(value = "appid") String appId,
            @Field(value = "email") String email,
            @Field(value = "encrypted_password") String encryptedPassword,
            @Field(value = "devid") String devId,
            @Field(value = "sku") String sku,
            @Field(value = "android_purchase_data") String purchaseInfo,
            @Field(value = "android_data_signature") String signature
    );

    /**
     * Sends only platform and email, with fmt=json fixed in the path.
     */
    @GET(value = "/aol_application_init?fmt=json")
    AolApplicationInitResponse aolApplicationInit(
            @Query(value = "platform") String platform,
            @Query(value = "email") String email
    );

    @GET(value = "/service/get")
    GetServicesResponse getServices(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "devid") String devId
    );

    @GET(value = "/service/set")
    BaseResponse setServices(
            @Query(value = "appid") String appId,
            @Query(value = "email") String email,
            @Query(value = "devid") String devId,
            @QueryName(encoded = true) List<String> serviceIds
    );

    @GET(value = "/mobile/licMobile?act=profile")
    @Headers({"api-version: 2"})
    ProfileResponse profile(
            @Query(value = "email") String email,
            @Query(value = "encrypted_password") String password,
            @Query(value = "devid") String devid,
            @Query(value = "appid") String appid
    );

    /**
     * Version-2 counterpart of init: the version goes into the path and only appid is sent.
     */
    @GET(value = "/{api}/system/init.json")
    InitResponseV2 initV2(
            @Path(value = "api") String apiVersion,
            @Query(value = "appid") String appId
    );

    /**
     * Two profileGetV2 overloads share this path. This one includes the password query; the next
     * one omits it and sends only email and appid.
     */
    @GET(value = "/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(
            @Path(value = "api") String apiVersion,
            @Query(value = "email") String email,
            @Query(value = "password") String password,
            @Query(value = "appid") String appId
    );
    @GET(value = "/{api}/profile/get.json")
    ProfileResponseV2 profileGetV2(
            @Path(value = "api") String apiVersion,
            @Query(value = "email") String email,
            @Query(value = "appid") String appId
    );
    /**
     * Form-encoded create call whose fields use bracketed names, so user[email], user[password]
     * and data[name] go in the body under those literal names.
     */
    @FormUrlEncoded
    @POST(value = "/{api}/profile/create.json")
    ProfileResponseV2 profileCreateV2(
            @Path(value = "api") String apiVersion,
            @Field(value = "appid") String appId,
            @Field(value = "user[email]") String email,
            @Field(value = "user[password]") String password,
            @Field(value = "data[name]") String name
    );
    /**
     * Both api and hwid are path segments, so apiVersion "v2" and hwId "H" address
     * /v2/device/get/H.json, with credentials and appid sent as queries.
     */
    @GET(value = "/{api}/device/get/{hwid}.json")
    GetDeviceResponseV2 deviceGetV2(
            @Path(value = "api") String apiVersion,
            @Path(value = "hwid") String hwId,
            @Query(value = "email") String email,
            @Query(value = "password") String password,
            @Query(value = "appid") String appId
    );

    /**
     * Like profileCreateV2, this posts a form body: hwid and device_name go under data[...] names,
     * while email and password are plain fields.
     */
    @FormUrlEncoded
    @POST(value = "/{api}/device/create.json")
    CreateDeviceResponseV2 deviceCreateV2(
            @Path(value = "api") String apiVersion,
            @Field(value = "appid") String appId,
            @Field(value = "email") String email,
            @Field(value = "password") String password,
            @Field(value = "data[hwid]") String hwId,
            @Field(value = "data[device_name]") String deviceName
    );
}
