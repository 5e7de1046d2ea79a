package com.jalmelor.services.services.pojo;

/**
 * Reply type of a MobileService call that nothing makes; only the common fields.
 */
public class AndroidConfigResponse extends BaseResponse {
}
