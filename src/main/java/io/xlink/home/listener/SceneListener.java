package io.xlink.home.listener;

import android.content.Context;

/**
 * SceneIcon calls this with both arguments null after an icon update.
 */
public interface SceneListener {
	/**
	 * @param id 如果删除操作，传入删除的id
	 * @param context 如果是添加情景操作，或者记录分支情景，就传入context
	 */
	public void sceneListener(Object id,Context context) ;

}
