package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.res.Resources;

import com.bg.sdk.common.BGSession;

public class BGUIHelper {
    /**
     * layout：layout的控件ID
     *
     * @param type id 类型  eg:色彩：color  id ：ID  ...
     * @param idName id名称
     * @return 对应的id
     */

    private static int resID(String type,String idName){

        Context mContext = BGSession.getApplicationContext();
        if (mContext == null){
            new Exception("请初始化SDK").printStackTrace();
            return 0;
        }
        Resources mResources =  mContext.getResources();
        return mResources.getIdentifier(idName,type,mContext.getPackageName());
    }

    /**
     * layout:layout控件ID
     *
     * @param idName XML 控件ID
     * @return 对应的id
     */
    public static int layoutID(String idName){

        return  resID("layout",idName);
    }

    /**
     * drawable id
     *
     * @param idName 图片名称
     * @return 对应的id
     */
    public static int drawableID(String idName){

        return  resID("drawable",idName);
    }

    /**
     * raw id
     *
     * @param idName 名称
     * @return 对应的id
     */
    public static int rawID(String idName){

        return  resID("raw",idName);
    }

    /**
     * anim id
     *
     * @param idName 名称
     * @return 对应的id
     */
    public static int animID(String idName){

        return  resID("anim",idName);
    }

    /**
     * style id
     *
     * @param idName 名称
     * @return 对应的id
     */
    public static int styleID(String idName){

        return  resID("style",idName);
    }

    /**
     * id
     *
     * @param idName 名称
     * @return 对应的id
     */
    public static int ID(String idName){

        return  resID("id",idName);
    }

    /**
     * string id
     *
     * @param idName 名称
     * @return 对应id
     */
    public static int stringId(String idName) {
        return resID("string",idName);
    }
}
