/*
 * Connects a WebView file-chooser request to the camera, the image picker or the video recorder
 * and returns the chosen file as a Uri. openFileChooser stores the WebView callback and shows a
 * three-option dialog; each option checks or requests permissions, then starts an activity with
 * request code 1002, 1003 or 1004. The host forwards the result to
 * afterSelectPictureOnActivityResult, which builds a file Uri, answers the callback of the
 * instance kept in RuntimeDataManager and empties that slot. Capture paths live in mImagePaths and
 * mVideoPaths, so the result must reach the instance that started the capture.
 */
package com.calrenor.hexin.android.component;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;

import com.calrenor.hexin.android.image.ImagePathResolver;
import com.calrenor.hexin.android.permission.PermissionHelper;
import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在webview内调用相机拍照、录制视频后，上传文件 兼容 android2.1 的选择图片上传
 * 
 */
public class WebViewUploadFileCompact {
    /**
     * 拍摄照片后保存到gold_plugin子目录下。
     */
    public static final String CAMERATEMP_PATH = "/gold_plugin/camera/temp/";
    /**
     * 拍照后图片保存的路径
     */
    private String mImagePaths = null;
    /**
     * 相机录制视频后保存到gold_plugin子目录下。
     */
    public static final String RECORDTEMP_PATH = "/gold_plugin/record/temp/";
    /**
     * 视频录制时长限制 (毫秒)
     */
    public static final int VIDEO_DURATION_LIMIT = 30000;
    /**
     * 录制质量 0，视频为最低质量。
     * 1，视频为高质量
     */
    public static final int VIDEO_QUALITY_MODE = 1;
    /**
     * 图片类型
     */
    public static final String IMAGE_TYPE = "image/*";
    /**
     * 文件类型jpg
     */
    public static final String IMAGE_TYPE_SUFFIX_JPG = ".jpg";
    /**
     * 文件类型PNG
     */
    public static final String IMAGE_TYPE_SUFFIX_JPG2 = ".PNG";
    /**
     * 文件类型png
     */
    public static final String IMAGE_TYPE_SUFFIX_PNG = ".png";
    /**
     * 文件类型PNG
     */
    public static final String IMAGE_TYPE_SUFFIX_PNG2 = ".PNG";
    /**
     * 视频文件的暂存路径
     */
    private String mVideoPaths = null;
    /**
     * 视频类型
     */
    public static final String VIDEO_TYPE_SUFFIX = ".mp4";
    /**
     * Held as Object because it is either a ValueCallback<Uri[]> or a single-Uri ValueCallback,
     * chosen by isAndroid21; null means no callback is pending.
     */
    private Object uploadMessage = null;

    public Object getUploadMessage() {
        return uploadMessage;
    }

    /**
     * Selects the callback shape in onReceiveValue: true expects an array of Uris, false a single
     * Uri.
     */
    private boolean isAndroid21 = false;// android 2.1标识

    /**
     * Routes by request code: 1002 camera, 1003 album pick, 1004 video. These must match the codes
     * passed to startActivityForResult. Any other code leaves uri null and ends in the failure
     * toast. A camera or video result that is not RESULT_OK also leaves uri null.
     */
    public void afterSelectPictureOnActivityResult(Intent intent, int requestCode, Activity activity, int resultCode) {
        // uri stays null for unknown codes, non-OK camera or video results and failed picks; every
        // path that does not return early ends in the toast.
        Uri uri = null;
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {// 拍照
            uri = afterOpenCamera();
        } else if (requestCode == 1003) {// 图片
            uri = afterChosePic(intent, activity, resultCode);
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {// 录制视频
            uri = afterRecordVideo();
        }
        if (uri != null) {
            // The answer goes to the instance stored in RuntimeDataManager, which need not be this
            // object; only its uploadMessage and isAndroid21 are read.
            RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
            if (dm != null) {
                WebViewUploadFileCompact webViewUpload = dm.getUploadFileCompact();
                if (webViewUpload != null && webViewUpload.getUploadMessage() != null) {
                    onReceiveValue(webViewUpload, uri);
                    // Clearing the message and the slot after answering keeps the callback from
                    // being answered twice.
                    webViewUpload.setUploadMessage(null);
                    dm.setUploadFileCompact((WebViewUploadFileCompact) null);
                    return;
                } else {
                    // With a Uri but no pending callback, the slot is still emptied and the
                    // failure toast follows.
                    dm.setUploadFileCompact((WebViewUploadFileCompact) null);
                }
            }
        }
        // Request code 1004 gets the video failure text and any other code the picture failure
        // text, shown for 2000 ms.
        ToastUtils.showToast(activity,
                requestCode == 1004 ? activity.getResources().getString(
                        R.string.lj_video_record_fail_info) : activity.getResources().getString(
                        R.string.lj_picture_chooser_fail_info), 2000, 4);
    }

    public void setUploadMessage(Object uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public boolean isAndroid21() {
        return isAndroid21;
    }

    public void setAndroid21(boolean isAndroid21) {
        this.isAndroid21 = isAndroid21;
    }

    /**
     * Entry point: keeps the callback, then shows the source dialog; the callback is answered
     * later from the activity result, or with null on early failure.
     */
    public void openFileChooser(Object uploadMsg) {
        this.uploadMessage = uploadMsg;
        selectImage();
    }

    /**
     * A null Uri reaches the callback as null in both shapes; otherwise the array shape gets a
     * one-element array. The stored message must be non-null, since it is cast and called
     * directly.
     */
    public void onReceiveValue(WebViewUploadFileCompact webViewUpload, Uri uri) {
        if (webViewUpload == null) {
            return;

        }
        if (webViewUpload.isAndroid21()) {
            if (uri == null) {
                ((ValueCallback<Uri[]>) webViewUpload.getUploadMessage()).onReceiveValue(null);
            } else {
                ((ValueCallback<Uri[]>) webViewUpload.getUploadMessage()).onReceiveValue(new Uri[] { uri });
            }
        } else {
            if (uri == null) {
                ((ValueCallback) webViewUpload.getUploadMessage()).onReceiveValue(uri);
            } else {
                ((ValueCallback) webViewUpload.getUploadMessage()).onReceiveValue(uri);
            }
        }
        return;
    }

    /**
     * 弹出拍照、相册、录像的选择对话框
     */
    private final void selectImage() {
        // A live Activity is required to host the dialog; otherwise the method answers the
        // callback with null and returns.
        final Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            showLog("selectImage:!(activity instanceof Hexin) ||((Hexin)activity).isOnBackground()", activity);
            answerWithNull(this);
            return;
        } else if (!HexinUtils.isCanUseSdcard()) {
            ToastUtils.showToast(activity, "此功能需要SD支持，请插入SDcard后再使用。", 2000, 4);
            answerWithNull(this);
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContentsView = inflater.inflate(R.layout.lj_dialog_contentview_items, null);
        // The three option views are looked up on the dialog, so the inflated layout must contain
        // the camera, photoAlbum and record ids.
        final Dialog dialog = DialogFactory.createCustomDialog(activity, dialogContentsView);

        View openCamera = dialog.findViewById(R.id.camera);
        openCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog first, then starts its own permission check;
                // dismissing does not fire the cancel listener below.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openCameraWithRequestPermission();
            }
        });

        View photoAlbum = dialog.findViewById(R.id.photoAlbum);
        photoAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openPhotoAlumePermission();
            }
        });

        View record = dialog.findViewById(R.id.record);
        record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openVideoRecordWithRequestPermission();
            }
        });

        // Cancelling the dialog, e.g. with the back key, only empties the RuntimeDataManager slot,
        // the same cleanup as a permission denial.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
                if (dm != null) {
                    dm.setUploadFileCompact((WebViewUploadFileCompact) null);
                }
            }
        });
        dialog.show();
    }

    /**
     * 打开相册
     */
    private void openPhotoAlumePermission() {
        // The picker path needs both storage permissions; if they are already granted, the picker
        // opens directly.
        final String[] needRequestPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (PermissionHelper.hasPermissions(needRequestPermissions)) {
            chosePic();
        } else {
            SecurityGuard.getInstance().requestPermissions(needRequestPermissions, new SecurityGuard.PermissionRequestCallback() {

                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                    Logger.info("PermissionRequestManager", "onPermissionRequestResult(), isGranted=" + isGranted
                            + " ,couldShowSystemDialog=" + couldShowSystemDialog);
                    // A grant from the system dialog opens the picker straight away.
                    if (isGranted) {
                        chosePic();
                        return;
                    } else if (!couldShowSystemDialog) {
                        String dialogTitle = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_notice);
                        String contentStr = MiddlewareProxy.getCurrentActivity().getString(
                                R.string.lj_permission_tosettingpage_request_storage);
                        PermissionHelper.showToSettingDialog(dialogTitle, contentStr, needRequestPermissions, new SecurityGuard.PermissionRequestCallback() {

                            @Override
                            public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                                if (isGranted) {
                                    chosePic();
                                } else {
                                    clearResInRuntimeDataManager();
                                }
                            }
                        });
                        return;
                    }
                    // A denial drops the stored instance once no settings dialog is pending.
                    clearResInRuntimeDataManager();
                }
            });
        }
    }

    /**
     * 拍照时先请求权限
     */
    private void openCameraWithRequestPermission() {// 打开照相
        // Filled below with only the permissions still missing, plus the matching explanation text
        // for the settings dialog.
        String requestPermissions[] = null;// 当前需要申请的权限
        String permissionDesc = null;
        String[] needRequestPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Fast path: camera and both storage permissions are already granted.
        boolean isPermissionallowed = PermissionHelper.hasPermissions(new String[] { Manifest.permission.CAMERA, needRequestPermissions[0],
                needRequestPermissions[1] });
        if (isPermissionallowed) {
            openCarcme();
        } else {
            // Branch order picks the request: camera and storage both missing, then camera alone,
            // then storage alone; e.g. camera granted but storage missing requests only the two
            // storage permissions.
            if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)
                    && !PermissionHelper.hasPermissions(needRequestPermissions)) {
                requestPermissions = new String[] { Manifest.permission.CAMERA,
                        needRequestPermissions[0], needRequestPermissions[1] };
                permissionDesc = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_camera_storage);
            } else if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions = new String[] { Manifest.permission.CAMERA };
                permissionDesc =  MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_camera);
            } else if (!PermissionHelper.hasPermissions(needRequestPermissions)) {
                requestPermissions = needRequestPermissions;
                permissionDesc = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_storage);
            }

            // Final copies so the anonymous callbacks can read them.
            final String contentStr = permissionDesc;
            final String[] finalNeedRequestPermissions = requestPermissions;
            SecurityGuard.getInstance().requestPermissions(requestPermissions, new SecurityGuard.PermissionRequestCallback() {

                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                    if (isGranted) {
                        openCarcme();
                        return;
                    } else if (!couldShowSystemDialog) {
                        final String dialogTitle = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_notice);
                        PermissionHelper.showToSettingDialog(dialogTitle, contentStr, finalNeedRequestPermissions, new SecurityGuard.PermissionRequestCallback() {

                            @Override
                            public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                                if (isGranted) {
                                    openCarcme();
                                } else {
                                    clearResInRuntimeDataManager();
                                }
                            }
                        });
                        return;
                    }
                    clearResInRuntimeDataManager();
                }
            });
        }

    }

    /**
     * 打开相机
     */
    private void openCarcme() {
        // A live Activity is needed to launch the camera; otherwise the method returns without
        // starting anything.
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh name per call: external storage path plus CAMERATEMP_PATH plus current millis
        // plus .jpg; afterOpenCamera reads it back from this field.
        mImagePaths = Environment.getExternalStorageDirectory().getPath() + CAMERATEMP_PATH
                + System.currentTimeMillis() + IMAGE_TYPE_SUFFIX_JPG;
        File out = new File(mImagePaths);
        // A new path gets its parent folders created; an existing file with that name is deleted
        // so the camera writes a fresh one.
        if (!out.exists()) {
            out.getParentFile().mkdirs();
        } else {
            if (out.exists()) {
                out.delete();
            }
        }
        Uri outputFileUri = UriUtils.getFileUri(out, intent);
        // EXTRA_OUTPUT makes the camera app write the full image to this location instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // 1002 must match the camera branch in afterSelectPictureOnActivityResult.
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * 打开相机后的业务
     */
    private Uri afterOpenCamera() {
        // Relies on mImagePaths set by openCarcme on this same instance; the photo is registered
        // with MediaStore before its file Uri is returned.
        File out = new File(mImagePaths);
        addImageGallery(out);
        Uri outputFileUri = UriUtils.getFileUri(out, null);
        return outputFileUri;
    }

    private void addImageGallery(File file) {// 这里把图片插入到相册里面去
        // Inserts a MediaStore row pointing at the file path with type image/jpeg, so gallery apps
        // can list the photo.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        MiddlewareProxy.getCurrentActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 打开相册选择照片
     */
    private void chosePic() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType(IMAGE_TYPE);
        activity.startActivityForResult(intent, 1003);
    }

    private Uri afterChosePic(Intent intent, Activity activity, int resultCode) {
        if (activity == null || intent == null) {
            return null;
        }
        // The Uri is rebuilt from a resolved filesystem path; an empty or null path yields null,
        // and the caller then shows the failure toast.
        String img_path = ImagePathResolver.resolvePath(intent, activity);
        Uri uri = null;
        if (!TextUtils.isEmpty(img_path)) {
            File file = new File(img_path);
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void showLog(String string, Context activity) {
        // Debug-only toast shown for 4000 ms.
        if (Logger.isDebugEnabled()) {
            ToastUtils.showToast(activity, string, 4000, 4);
        }
    }

    /** 录制视频的处理 **/

    /**
     * 录制视频时，先请求权限
     */
    private void openVideoRecordWithRequestPermission() {
        final String[] needRequestPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
        String[] allRequestPermissons = new String[] { Manifest.permission.CAMERA, needRequestPermissions[0],
                needRequestPermissions[1] };
        // 检测需要申请的权限
        List<String> unallowedPermissions = new ArrayList<String>();
        // Collects each of the three permissions not yet granted; an empty list means recording
        // can start at once.
        for (String permission : allRequestPermissons) {
            boolean isRquestedPermission = PermissionHelper.hasPermission(permission);
            if (!isRquestedPermission) {
                unallowedPermissions.add(permission);
            }
        }
        String[] requestPermissions = null;// 当前需要申请的权限
        String permissionDesc = null;
        if (unallowedPermissions.isEmpty()) {
            openRecord();
        } else {
            // Same branch order as the camera path, with recording-specific explanation texts.
            if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)
                    && !PermissionHelper.hasPermissions(needRequestPermissions)) {
                requestPermissions = new String[] { Manifest.permission.CAMERA,
                        needRequestPermissions[0], needRequestPermissions[1] };
                permissionDesc = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_record_storage);
            } else if (!PermissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                requestPermissions = new String[] { Manifest.permission.CAMERA };
                permissionDesc = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_record);
            } else if (!PermissionHelper.hasPermissions(needRequestPermissions)) {
                requestPermissions = needRequestPermissions;
                permissionDesc =  MiddlewareProxy.getCurrentActivity().getString(R.string.lj_permission_tosettingpage_request_storage);
            }
            final String contentStr = permissionDesc;
            final String[] finalNeedRequestPermissions = requestPermissions;
            SecurityGuard.getInstance().requestPermissions(requestPermissions, new SecurityGuard.PermissionRequestCallback() {

                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                    if (isGranted) {
                        openRecord();
                        return;
                    } else if (!couldShowSystemDialog) {
                        final String dialogTitle = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_notice);
                        PermissionHelper.showToSettingDialog(dialogTitle, contentStr, finalNeedRequestPermissions, new SecurityGuard.PermissionRequestCallback() {
                            @Override
                            public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
                                if (isGranted) {
                                    openRecord();
                                } else {
                                    clearResInRuntimeDataManager();
                                }
                            }
                        });
                        return;
                    }
                    // A plain denial while the system dialog is still available drops the stored
                    // instance.
                    clearResInRuntimeDataManager();
                }
            });
        }
    }

    /**
     * 清除RuntimeData里面暂存的数据
     */
    private void clearResInRuntimeDataManager() {
        // Empties the slot that afterSelectPictureOnActivityResult reads its target instance from.
        RuntimeDataManager dm = MiddlewareProxy.getmRuntimeDataManager();
        if (dm != null) {
            dm.setUploadFileCompact((WebViewUploadFileCompact) null);
        }
    }

    /**
     * 以空值回复尚未处理的文件选择回调
     */
    private void answerWithNull(WebViewUploadFileCompact webViewUpload) {
        // Answers with null only if a callback is pending, then clears it so it cannot be answered
        // again.
        if (webViewUpload != null && webViewUpload.getUploadMessage() != null) {
            onReceiveValue(webViewUpload, null);
            webViewUpload.setUploadMessage(null);
        }
    }
    /**
     * 调用到相机录制视频界面
     */
    private void openRecord() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Same naming scheme as photos, under RECORDTEMP_PATH with .mp4.
        mVideoPaths = Environment.getExternalStorageDirectory().getPath() + RECORDTEMP_PATH
                + System.currentTimeMillis() + VIDEO_TYPE_SUFFIX;
        File out = new File(mVideoPaths);
        if (!out.exists()) {
            out.getParentFile().mkdirs();
        } else {
            if (out.exists()) {
                out.delete();
            }
        }
        Uri outputFileUri = UriUtils.getFileUri(out, intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Quality 1 asks for high quality; the limit is converted from milliseconds to seconds,
        // 30000 / 1000 = 30.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, VIDEO_QUALITY_MODE);// 选择录制质量
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION_LIMIT / 1000);// 录制时长限制, 以秒计

        activity.startActivityForResult(intent, 1004);

    }

    /**
     * 相机录制视频后保存的url
     */
    private Uri afterRecordVideo() {
        // Relies on mVideoPaths from openRecord on this instance; unlike photos, the video is not
        // inserted into MediaStore.
        File file = new File(mVideoPaths);
        Uri videoUri = UriUtils.getFileUri(file, null);
        return videoUri;
    }
}
