package com.cyvorio.base.service.share;

/**
 * The share service, registered as "service_share". The share sheets that use it build their
 * ShareContent from the server's ShareResponse.
 */
public class ShareServiceImpl {

    public ShareServiceImpl() {
    }
}
