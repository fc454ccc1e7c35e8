/*
 * Service manager that creates the app's shared service instances and registers them under string
 * keys as soon as it is constructed. The constructor runs the base initialisation first and
 * registration second. Lookups and release pass straight through to the base manager, so every
 * service listed here exists from construction until release.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.service.BaseServiceManager;
import com.cyvorio.base.service.share.ShareServiceImpl;
import com.cyvorio.base.service.upload.QiniuUploadService;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.player.AudioPlayer;
import com.cyvorio.teacher.base.classinfo.ClassInfoManagerImpl;
import com.cyvorio.teacher.base.version.VersionManagerImpl;
import com.cyvorio.teacher.modules.homework.store.ItemStore;
import com.cyvorio.teacher.modules.login.session.LoginManager;
import com.cyvorio.teacher.modules.message.service.ChatServiceImpl;

public class ServiceRegistry extends BaseServiceManager {


    public ServiceRegistry(){
        initServices();
        registerServices();
    }

    @Override
    public Object getService(String serviceName) {
        return super.getService(serviceName);
    }

    @Override
    public void releaseServices() {
        super.releaseServices();
    }

    private void registerServices() {
        // Each key is the name callers pass to getService; renaming a string here breaks any
        // lookup still using the old one.
        this.registerService(UserCache.LOGIN_SERVICE, new LoginManager());
        this.registerService("com.cyvorio.wb.student_emchatservice", new ChatServiceImpl());
        this.registerService("debug_service", new com.solsabex.framework.service.debug.DebugServiceImpl());
        this.registerService("service_share", new ShareServiceImpl());

        this.registerService("com.cyvorio.wb_homeworkservice", new ItemStore());
        // Anonymous upload service whose token address and bucket address both come from
        // ApiUrls.getUploadUrl, chosen by argument 1 and 2 respectively.
        this.registerService("com.cyvorio.service.upload_qiniu", new QiniuUploadService() {

            @Override
            public String getTokenUrl() {
                return ApiUrls.getUploadUrl(1);
            }

            @Override
            public String getBucketUrl() {
                return ApiUrls.getUploadUrl(2);
            }
        });

        this.registerService("com.cyvorio.wb_update", new VersionManagerImpl());
        this.registerService("com.cyvorio.wb_updateclasses", new ClassInfoManagerImpl());
        this.registerService("com.cyvorio.wb_audioPlayerservice", new AudioPlayer());
    }
}
