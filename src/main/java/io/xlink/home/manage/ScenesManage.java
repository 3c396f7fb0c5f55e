/*
 * Holds scenes keyed by integer id, along with the list of scene devices attached to each scene.
 * saveScene replaces all scenes and marks the data as loaded. addScene and updateScene look up the
 * selected and unselected images for the scene's icon through SceneIcon before storing it. The
 * device-list methods work on the list held by the stored Scene found by id. getSceneDevConut and
 * the list overload of addSceneDevs accept an unknown id. The others need the scene to be stored,
 * and all but the single-device addSceneDevs also need its device list.
 */
package io.xlink.home.manage;

import android.util.SparseArray;

import io.xlink.home.entity.Scene;
import io.xlink.home.entity.SceneDevice;
import io.xlink.home.icon.SceneIcon;

import java.util.ArrayList;

public class ScenesManage {
    private static ScenesManage instance;
    private boolean isData;
    public boolean isData(){
        return isData;
    }
    private SparseArray<Scene> scenesInfo = new SparseArray<>();
    private ScenesManage() {

    }
    public void clear(){
        isData=false;
        scenesInfo.clear();
        instance=null;
    }
    public static ScenesManage getInstance() {
        if (instance == null) {
            instance = new ScenesManage();
        }
        return instance;
    }
    public void setData(boolean isData){
        this.isData=isData;
    }

    /**
     * Id 0 always gives null, even when a scene is stored under 0.
     */
    public Scene getScene(int id) {
        return id == 0 ? null : scenesInfo.get(id);
    }
    public void addSceneDevs(Scene scene, SceneDevice sdevice) {
        // The argument only supplies the key for the stored scene. A missing device list is
        // created with this device as its first entry.
        if(scenesInfo.get(scene.getId()).getDevice() != null) {
            scenesInfo.get(scene.getId()).getDevice().add(sdevice);
        } else {
            ArrayList<SceneDevice> sds = new ArrayList<>();
            sds.add(sdevice);
            scenesInfo.get(scene.getId()).setDevice(sds);
        }
    }
    public ArrayList<SceneDevice> getSceneDevs(int id){
        return scenesInfo.get(id).getDevice();
    }
    public void addSceneDevs(Scene scene, ArrayList<SceneDevice> sdevice) {
        // Replaces the whole list rather than appending to it; a missing scene or a null list only
        // prints a message.
        if(scenesInfo.get(scene.getId()) != null && sdevice != null){
            scenesInfo.get(scene.getId()).setDevice(sdevice);
        }else {
            System.out.println("添加情景设备失败");
        }
    }
    public int getSceneDevConut(int sceneId) {
        if(scenesInfo.get(sceneId) == null) {
            return 0;
        } else {
            if(scenesInfo.get(sceneId).getDevice() == null) {
                return 0;
            } else {
                return scenesInfo.get(sceneId).getDevice().size();
            }
        }
    }

    public void deleSceneDev(int sceneId, SceneDevice sd) {
        scenesInfo.get(sceneId).getDevice().remove (sd);
    }
    /**
     * The break right after the removal is needed, because continuing the for-each loop after
     * removing can throw ConcurrentModificationException. With duplicate ids, only the first match
     * is removed.
     */
    public void deleSceneDev(int sceneId, String sdid) {
        ArrayList<SceneDevice> sds = scenesInfo.get(sceneId).getDevice();
        for(SceneDevice sd:sds) {
            if(sd.getId().equals(sdid)){
                scenesInfo.get(sceneId).getDevice().remove (sd);
                break;
            }
        }
    }
    /**
     * Keeps the position: indexOf finds the equal entry, and the new one goes back at the same
     * index, so index 2 of [a,b,c,d] stays 2. If no entry is equal, indexOf returns -1 and
     * remove(-1) throws.
     */
    public void updateSceneDev(int sceneId, SceneDevice sd) {
        int i = scenesInfo.get(sceneId).getDevice().indexOf(sd);
        scenesInfo.get(sceneId).getDevice().remove(i);
        scenesInfo.get(sceneId).getDevice().add(i,sd);
    }
    /**
     * The array must not be null. The map is cleared first, so scenes missing from the array are
     * dropped.
     */
    public void saveScene(Scene[] scenes) {
        scenesInfo.clear();
        for (Scene s:scenes) {
            addScene(s);
        }
        isData = true;
    }
    public SparseArray<Scene> getScenes() {
        return scenesInfo;
    }
    public void addScene(Scene scene){
        // image[0] is used as the selected drawable and image[1] as the unselected one.
        int[] image = SceneIcon.getInstance().getSceneIcon(scene.getIcon());
        scene.setSelectedImage(image[0]);
        scene.setNotSelectedImage(image[1]);
        scenesInfo.put(scene.getId(), scene);
    }
    public void updateScene(Scene scene){
        scenesInfo.remove(scene.getId());
        int[] image = SceneIcon.getInstance().getSceneIcon(scene.getIcon());
        scene.setSelectedImage(image[0]);
        scene.setNotSelectedImage(image[1]);
        scenesInfo.put(scene.getId(), scene);
    }
    public void delectScene(int id){
        scenesInfo.remove( id );
    }
    /**
     * A non-numeric id such as "abc" returns null instead of throwing, and a numeric id that is
     * not stored also gives null.
     */
    public Scene seleteScene(String id){
        int x;
        Scene scene =null;
        try{
            x=Integer.parseInt(id);
        }catch (Exception e){
            return scene;
        }
        scene= scenesInfo.get(x);
        return scene;

    }
}
