/*
 * Requests Android runtime permissions and routes each answer to callbacks: runOnPermissionGranted
 * stores a granted and a denied Runnable under a request code and asks the system, and
 * onRequestPermissionsResult later posts one of them to the main thread and removes both. A result
 * whose code has no stored callbacks is treated as the answer to a re-request made while the main
 * activity's missing-permission dialog is showing, leading to startGameAction or to that dialog
 * again. Denials of phone-state and external-storage permissions are counted as success. The
 * remaining methods build permission lists from the manifest and from the groups and necessary
 * list in PermissionDefine.
 */
package com.tq.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tq.my.AndroidPiePermissison;
import com.tq.my.MainActivityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PermissionHelper extends PermissionDefine
{
    /**
     * Callbacks keyed by request code; both runnables must be non-null when a request is sent,
     * since Hashtable rejects null values.
     */
    private static Map<Integer, Runnable>                          mRunnableOnPermissionGranted = new Hashtable<Integer, Runnable>(); 
    private static Map<Integer, Runnable>                          mRunnableOnPermissionDenied  = new Hashtable<Integer, Runnable>();
    /**
     * Next request code to hand out; it is incremented when a request is sent and again when its
     * result is handled.
     */
    private static int                                             mRequestCode                 = 0;
    /**
     * Code of the last result handled on the callback path; -1 means none, and the dialog path in
     * onRequestPermissionsResult acts only when it is not -1, then resets it.
     */
    private static int                                             mResultRequestCode           = -1;                               // 上次的请求码


    public static boolean isPermissionGranted(Context srcContext, String... permissionNames)
    {
        // Null or empty input counts as not granted, so an empty check never returns true.
        if (null == permissionNames || permissionNames.length <= 0)
        {
            return false;
        }

        for (String permissionName : permissionNames)
        {
            Log.d("sjmy","MainActivityBase::isPermissionGranted  " + permissionName);

            // Returns false at the first denied permission; true needs every name granted.
            if (ContextCompat.checkSelfPermission(srcContext, permissionName) == PackageManager.PERMISSION_DENIED)
            {
                Log.d("sjmy","MainActivityBase::isPermissionGranted false " + permissionName);

                return false;
            }
        }

        return true;
    }

    public static void runOnPermissionGranted(Activity srcActivity, Runnable runnableOnPermissionGranted, Runnable runnableOnPermissionDenied, String... permissionNames)
    {
        Log.d("sjmy","MainActivityBase::runOnPermissionGranted  ");

        boolean allPermissionGranted = true;
        List<String> list = new ArrayList<String>();
        // permissionNames must be non-null here; the loop stops at the first missing permission,
        // so each system request asks for at most one, and other missing ones come up on a later
        // call.
        for (String permissionName : permissionNames)
        {
            if (!isPermissionGranted(srcActivity, permissionName))
            {
                Log.d("sjmy","MainActivityBase::runOnPermissionGranted false  " + permissionName);

                // A missing READ_PHONE_STATE is passed over when DeviceData already holds a
                // non-empty "device_uuid2", so it neither blocks the granted callback nor is
                // requested.
                if(permissionName.equals(Manifest.permission.READ_PHONE_STATE) && !DeviceData.getString("device_uuid2").equals(""))
                {
                    Log.d("sjmy", "isPermissionGranted2 android.permission.READ_PHONE_STATE");
                }
                else
                {
                    allPermissionGranted = false;//如果有一个不同意的，就是下面else
                    list.add(permissionName);
                    break;//如果有一个不同意，就直接跳出这个循环
                }
            }
        }

        String[] permissionNameTemp = new String[list.size()];
        for(int i=0;i<list.size();i++){
            permissionNameTemp[i] = list.get(i);
        }

        // 存在未授权的权限时发起申请，否则直接执行授权后的回调
        if (allPermissionGranted == false || permissionNameTemp.length > 0)
        {
            // Given the loop above, both conditions are true together; example: names {CAMERA,
            // RECORD_AUDIO} with only CAMERA missing store the runnables under the current code,
            // say 3, request CAMERA alone with code 3 and advance mRequestCode to 4.
            mRunnableOnPermissionGranted.put(mRequestCode, runnableOnPermissionGranted);
            mRunnableOnPermissionDenied.put(mRequestCode, runnableOnPermissionDenied);
            ActivityCompat.requestPermissions(srcActivity, permissionNameTemp, mRequestCode);
            ++mRequestCode;
        }
        else
        {
            // When nothing is missing, the granted callback is posted to the main looper rather
            // than run on the caller's thread.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(runnableOnPermissionGranted);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Codes stored by runOnPermissionGranted take the callback path; any other code falls
        // through to the dialog handling below.
        if(mRunnableOnPermissionGranted.containsKey(requestCode))//避免重复也弹出
        {
            Log.d("sjmy","MainActivityBase::onRequestPermissionsResult 0 " );
            Log.d("sjmy","MainActivityBase::onRequestPermissionsResult requestCode = " + requestCode);

            // An empty grantResults, as when the request is interrupted, counts as denied;
            // hasIgnorePermission also returns false for empty arrays.
            boolean bRequestResult = grantResults.length == 0 ? false : true;
            for (int result : grantResults)
            {
                if (result == PackageManager.PERMISSION_DENIED)
                {
                    bRequestResult = false;
                }
            }

            // Example: permissions {CAMERA, READ_PHONE_STATE} with results {GRANTED, DENIED} give
            // false above but true here, so the granted callback runs; the same names with both
            // DENIED also end on the granted callback.
            boolean hasIgnorePermission = hasIgnorePermission(permissions,grantResults);
            if(hasIgnorePermission)
            {
                bRequestResult = true;
            }

            mResultRequestCode = requestCode;

            if (bRequestResult)
            {
                Log.d("sjmy","MainActivityBase::onRequestPermissionsResult 1 ");

                Handler h = new Handler(Looper.getMainLooper());
                h.post(mRunnableOnPermissionGranted.get(requestCode));
            }
            else
            {
                Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 2 ");

                Handler h = new Handler(Looper.getMainLooper());
                h.post(mRunnableOnPermissionDenied.get(requestCode));
            }

            Log.d("sjmy", "MainActivityBase::onRequestPermissionsResult 3 ");

            // Removing both entries sends a repeated result with the same code to the dialog path
            // instead of running a callback twice.
            mRunnableOnPermissionGranted.remove(requestCode);
            mRunnableOnPermissionDenied.remove(requestCode);
            ++mRequestCode;
        }
        else//弹出提示框
        {
            // Acts only while the missing-permission dialog is showing and a callback result was
            // recorded; MainActivityBase.mInstance must be non-null at this point.
            if (null != MainActivityBase.mInstance.mMissingPermissionDialog && MainActivityBase.mInstance.mMissingPermissionDialog.isShowing() && -1 != mResultRequestCode)//这里加判断 有些时候会出现异常不对应的地方
            {
                MainActivityBase.mInstance.mMissingPermissionDialog.dismiss();
                Log.d("sjmy","onRequestPermissionsResult  mRequestCode = " + mResultRequestCode);

                boolean bRequestResult = grantResults.length == 0 ? false : true;
                for (int result : grantResults)
                {
                    if (result == PackageManager.PERMISSION_DENIED)
                    {
                        bRequestResult = false;
                    }
                }

                boolean hasIgnorePermission = hasIgnorePermission(permissions,grantResults);
                if(hasIgnorePermission)
                {
                    bRequestResult = true;
                }

                if(bRequestResult)
                {
                    MainActivityBase.mInstance.startGameAction();
                }
                else
                {
                    // A failed retry shows the missing-permission dialog again.
                    MainActivityBase.mInstance.showMissingPermissionDialog();
                }

                // Resetting to -1 makes further unmatched results do nothing until the callback
                // path records a new code.
                mResultRequestCode = -1;
            }
        }
    }

    /**
     * Returns true when at least one of READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE or
     * READ_EXTERNAL_STORAGE is denied; the inner loop acts only where i equals j, pairing each
     * permission with the result at the same index, so entries beyond the shorter array are never
     * matched.
     */
    public static boolean hasIgnorePermission(@NonNull String[] permissions, @NonNull int[] grantResults){
        boolean bRequestResult = false;
        for (int i = 0; i < permissions.length; i++)
        {
            for (int j = 0; j < grantResults.length; j++)
            {

                Log.d("sjmy", "permissions = " + i + " " + permissions[i] + " grantResults = " + j + " " + grantResults[j]);

                if (i == j && (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) && grantResults[j] == PackageManager.PERMISSION_DENIED)
                {
                    bRequestResult = true;
                }
            }
        }
        return bRequestResult;
    }

    public static String[] getManifestPermissions(Context srcContext)
    {
        ActivityCompat.checkSelfPermission(srcContext, Manifest.permission.ACCESS_CHECKIN_PROPERTIES);

        String[] needPermissions = null;
        List<String> list = new ArrayList<String>();
        try
        {
            PackageInfo packageInfo = srcContext.getPackageManager()
                    .getPackageInfo(srcContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            // Keeps only manifest-requested permissions that appear in some permissionGroups
            // array, adding one listed in two groups twice; a package that requests no permissions
            // gives a null array here, the loop throws, and the method returns null.
            for (String permission : packageInfo.requestedPermissions)
            {
                Log.d("sjmy","MainActivityBase::getManifestPermissions  " + permission);

                for (int i=0; i<permissionGroups.length; i++)
                {
                    String permissionGroups2[] = permissionGroups[i];
                    for(String permissions: permissionGroups2)
                    {
                        if(permissions.equals(permission))
                        {
                            Log.d("sjmy","MainActivityBase::getManifestPermissions::list.add +++++++ " + permission);

                            list.add(permission);
                        }
                    }
                }
            }

            // 返回时去重
            String[] permissionId = list.toArray(new String[list.size()]);
            needPermissions = CheckPermissionGroups(permissionId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return needPermissions;
    }

    /**
     * For each group keeps the first member, in group order, that is present in permissionId, so
     * at most one permission per group survives; example: group {A, B} with input {B, A} yields A.
     * The HashSet then drops duplicates across groups, and the returned order follows the set, not
     * the groups.
     */
    private static String[] CheckPermissionGroups(String[] permissionId)
    {
        //过滤组别，每组只取第一个已申请的权限
        List<String> permissionNameList = new ArrayList<String>();

        for (int i=0; i<permissionGroups.length; i++)
        {
            String permissionGroups2[] = permissionGroups[i];
            boolean found = false;
            for(String permissions: permissionGroups2)
            {
                for (int j = 0; j < permissionId.length; j++)
                {
                    if(permissions.equals(permissionId[j])){
                        permissionNameList.add(permissions);
                        found = true;
                        break;
                    }
                }
                if (found)
                {
                    break;
                }
            }
        }

        HashSet h = new HashSet(permissionNameList);
        return (String[]) h.toArray(new String[h.size()]);
    }

    public static String[] GetNecessaryPermission()
    {
        // A mutable copy is needed because the fixed-size list from Arrays.asList would reject
        // addAll.
        List<String> required_permission = new ArrayList<String>(Arrays.asList(PermissionDefine.permissionsNecessary));
        // IsApplyAllPermissions returns false, so manifest permissions are not added and the
        // result holds just permissionsNecessary.
        if (IsApplyAllPermissions())
        {
            required_permission.addAll(Arrays.asList(PermissionHelper.getManifestPermissions(MainActivityBase.mInstance)));

            Log.d("sjmy","MainActivityBase::IsApplyAllPermissions 1111111" );
        }
        Log.d("sjmy","MainActivityBase::IsApplyAllPermissions 222222" );

        return required_permission.toArray(new String[required_permission.size()]);
    }

    /**
     * Returns false and opens the install-permission view when
     * AndroidPiePermissison.IsShowInstallPermission reports false; otherwise returns true and does
     * nothing else.
     */
    public static boolean IsInstallPermission(Activity activity)
    {
        boolean b = AndroidPiePermissison.IsShowInstallPermission(activity);
        if(!b)
        {
            AndroidPiePermissison.OpenInstallView(activity);
            return false;
        }

        return true;
    }

    // 是否需要在启动时就获取本沙盒下的所有权限
    private static boolean IsApplyAllPermissions()
    {
        return false;
    }
}
