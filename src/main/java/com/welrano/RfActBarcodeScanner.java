/*
 * Camera activity that reads either CODE_128 barcodes or 2D codes and returns the result's string
 * form to its caller under "Data". Intent extras set how many matching reads are needed, which
 * finishAct variant to use, and the scan mode. The ZXing result handler collects reads until
 * enough consecutive ones agree, then beeps and finishes. cameraPermitted is set in initData and
 * updated by the grant and settings callbacks. It decides whether the camera is started, stopped
 * and lit, and whether the flash button shows. If permission is missing, it is requested once the
 * flash button has been laid out.
 */
package com.welrano;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.quatarex.library.Base.RfCompatAct;
import cn.quatarex.library.BusMessage.BusMessage;
import cn.quatarex.library.R;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.RfCxt.Orientation;
import cn.quatarex.library.RfCxt.ReqCode;
import cn.quatarex.library.Utils.SoundPlayer;
import cn.quatarex.library.Widget.MarqueeIconTextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class RfActBarcodeScanner extends RfCompatAct {
    public enum ScanMode {Barcode, QrCode}

    private ZXingScannerView scannerView;
    private AppCompatImageView flashButton;
    private MarqueeIconTextView tipView;
    /**
     * Flash state kept across pauses. onActResume reapplies it after restarting the camera.
     */
    private boolean flashOn;
    private ScanMode scanMode;
    /**
     * Reads collected since the last comparison. While requiredTimes is above 1, the list is
     * cleared once it reaches requiredTimes, so it never grows past that.
     */
    private List<Result> scanResults;
    private Orientation orientation;
    /**
     * Number of consecutive identical reads needed, from the "Times" extra. A value of 1 or less
     * accepts the first read.
     */
    private int requiredTimes;
    private final int defaultTimes = 3;
    private boolean cameraPermitted;
    private final String cameraPermission = Manifest.permission.CAMERA;
    /**
     * Request code 0x1000 (4096) that tags the AndPermission camera request so the grant and deny
     * callbacks can recognize it.
     */
    private final int cameraRequestCode = 0x00001000;

    /**
     * The scanner view stops its preview after delivering a result, so each path here either
     * finishes or resumes the preview.
     */
    private ZXingScannerView.ResultHandler resultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(final Result result) {
            RfCxt.log("handleResult(" + result + ")");
            scanResults.add(result);
            boolean completed;
            // Several consecutive identical scans are required before accepting the result.
            if (1 < requiredTimes) {
                // With requiredTimes 3, reads A and A leave two entries and scanning resumes. A
                // third A makes every adjacent pair equal and completes. If the third read is B,
                // the batch fails, the list is cleared, and counting restarts from the next read.
                if (1 < scanResults.size() && requiredTimes <= scanResults.size()) {
                    completed = true;
                    for (int i = 0; i < scanResults.size() - 1; i++) {
                        completed &= TextUtils.equals(scanResults.get(i + 0).getText(), scanResults.get(i + 1).getText());
                        if (!completed) break;
                    }
                    scanResults.clear();
                } else {
                    completed = false;
                }
            } else {
                completed = true;
            }

            if (completed) {
                // Clearing the handler keeps further reads out during the 500 ms delay before
                // finishing. The value returned is this last read.
                scannerView.setResultHandler(null);
                SoundPlayer.getInstance().playSound(getApplicationContext(), R.raw.beep);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(result);
                    }
                }, 500);
            } else {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restarts decoding with the same handler after a 100 ms pause.
                        scannerView.resumeCameraPreview(resultHandler);
                    }
                }, 100);
            }
        }
    };

    @Override
    protected void onBusMessage(BusMessage msg) {
    }

    /**
     * Returns result code 0 for a scan and 1 for none, which the back action produces. Vertical
     * orientation uses the two-argument finishAct, and every other value also passes true. The
     * camera is released and the flash turned off afterwards, only when permitted, matching when
     * onActResume starts it.
     */
    private void finishWithResult(Result result) {
        int ret;
        if (null == result) {
            ret = 1;
        } else {
            ret = 0;
        }

        Intent extra = new Intent();
        if (null != result) {
            extra.putExtra("Data", result.toString());
        }

        if (Orientation.Vertical == orientation) {
            finishAct(ret, extra);
        } else {
            finishAct(ret, extra, true);
        }

        if (cameraPermitted) {
            scannerView.setResultHandler(null);
            scannerView.stopCamera();
            scannerView.setFlash(false);
        }
    }

    @Override
    protected void onActResult(int reqId, int resultCode, Intent data) {
        // Runs when returning from the settings screen opened after a permanent denial. It
        // rechecks the permission and shows the flash button if granted. The camera itself is
        // started by onActResume, which reads the same flag.
        ReqCode req = ReqCode.fromOrdinal(reqId);
        RfCxt.log("onActResult(" + req + ")");
        if (ReqCode.Setting == req) {
            cameraPermitted = AndPermission.hasPermission(this, cameraPermission);
            if (cameraPermitted) flashButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Only the camera request is handled. Setting the flag lets onActResume start the camera.
        if (cameraRequestCode == requestCode) {
            cameraPermitted = true;
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> permissions) {
        // The cancel action finishes with code 1. The settings request uses ReqCode.Setting, which
        // onActResult checks for.
        if (cameraRequestCode == requestCode && AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, ReqCode.Setting.ordinal()).setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAct(RESULT_FIRST_USER, true);
                }
            }).show();
        }
    }

    @Override
    protected boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    protected boolean onPrepareMenu(Menu menu, boolean show) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rf_act_barcode_scanner;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initParams() {
        Intent data = getIntent();
        // Defaults are 3 reads and Horizontal orientation. Any "ScanMode" other than "QrCode",
        // including none, selects Barcode.
        requiredTimes = data.getIntExtra("Times", defaultTimes);
        orientation = Orientation.fromOrdinal(data.getIntExtra("Model", Orientation.Horizontal.ordinal()));
        scanMode = (ScanMode.QrCode.name().equals(data.getStringExtra("ScanMode"))) ? ScanMode.QrCode : ScanMode.Barcode;
    }

    @Override
    protected void initData() {
        scanResults = new ArrayList<>();
        // Before Android M, permissions are granted at install time, so no runtime check is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cameraPermitted = true;
        } else {
            cameraPermitted = AndPermission.hasPermission(this, cameraPermission);
        }
    }

    @Override
    protected void initView() {
        tipView = findView(R.id.actBarcodeScannerTip);
        scannerView = findView(R.id.actBarcodeScannerZXingScannerView);
        flashButton = findView(R.id.actBarcodeScannerToggleFlashLight);

        tipView.setText(R.string.barcodescanner_tip);

        // Deferred to the first layout because the button's width, which sizes the icon, is 0
        // before then. The listener removes itself so the setup runs once.
        flashButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16. Older versions only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    flashButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    flashButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                IconDrawable flashBackground = new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_flashlight);
                flashBackground.sizePx(flashButton.getWidth());
                flashBackground.colorRes(R.color.white);
                flashButton.setBackgroundDrawable(flashBackground);
                flashButton.setOnClickListener(flashClickListener);
                if (cameraPermitted) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    // Requests the camera with a rationale dialog whose cancel finishes with
                    // RESULT_FIRST_USER. This activity is passed as the callback.
                    AndPermission.with(RfActBarcodeScanner.this).requestCode(cameraRequestCode).permission(cameraPermission).rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(context, rationale).setNegativeButton(R.string.str_global_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAct(RESULT_FIRST_USER, true);
                                }
                            }).show();
                        }
                    }).callback(RfActBarcodeScanner.this).start();
                    // Kept hidden until the permission is granted.
                    flashButton.setVisibility(View.GONE);
                }
            }
        });

        getToolbar().setVisibility(View.GONE);
    }

    @Override
    protected void onBackAction() {
        // Back finishes with no result, giving result code 1.
        finishWithResult(null);
    }

    @Override
    protected void onActStart() {
    }

    @Override
    protected void onActRestart() {
    }

    @Override
    protected void onActResume() {
        RfCxt.log("onRfActivityResume");
        // Nothing starts without permission. Because the grant callbacks only flip the flag, this
        // is where the camera begins after a grant.
        if (cameraPermitted) {
            scannerView.setResultHandler(resultHandler);
            scannerView.startCamera();
            scannerView.setAutoFocus(true);
            scannerView.setFlash(flashOn);
            // Only the current mode's formats are set. QR mode accepts four 2D
            // formats; barcode mode accepts only CODE_128.
            List<BarcodeFormat> formats = new ArrayList<>();
            if (ScanMode.QrCode == scanMode) {
                formats.add(BarcodeFormat.AZTEC);
                formats.add(BarcodeFormat.DATA_MATRIX);
                formats.add(BarcodeFormat.PDF_417);
                formats.add(BarcodeFormat.QR_CODE);
            } else {
                formats.add(BarcodeFormat.CODE_128);
            }
            scannerView.setFormats(formats);
        }
    }

    @Override
    protected void onActPause() {
        if (cameraPermitted) {
            // Releases the camera whenever the activity is paused. onActResume reopens it.
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onActStop() {
    }

    @Override
    protected void onActDestroy() {
    }

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFlash(); // Switch flash.
        }
    };

    /**
     * Does nothing without permission. The icon is redrawn in the accent colour while the flash is
     * on and in white when it is off.
     */
    public void toggleFlash() {
        if (cameraPermitted) {
            flashOn = !flashOn;
            scannerView.setFlash(flashOn);
            IconDrawable flashBackground = new IconDrawable(getApplicationContext(), MaterialCommunityIcons.mdi_flashlight);
            flashBackground.sizePx(flashButton.getWidth());
            flashBackground.colorRes(flashOn ? R.color.colorAccent : R.color.white);
            flashButton.setBackgroundDrawable(flashBackground);
        }
    }

    @Override
    protected void onNetworkChanged(boolean connected) {

    }

}
