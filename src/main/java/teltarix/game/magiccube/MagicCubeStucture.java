/*
 * Mutable record for one cube: its ids, display codes, classification codes, energy cost, use
 * count and six stats in data. Three flags track its state, and setWar, setOver and setWait move a
 * cube between states. isWait is true only when isNew is set and neither isWar nor isOver is.
 */
package teltarix.game.magiccube;

public class MagicCubeStucture {
    public int index;//序列
    public int dbId;//摩方ID
    public int mcId;//程序内ID

    public String name = "";
    public String icoCode = "";//图像编号
    public String aniCode = "";//图像编号
    public String description = "";//描述

    public boolean isNew = true;//是否新摩方
    public boolean isWar = false;//是否出战
    public boolean isOver = false;//是否完成

    public boolean isComput = false;


    public int grade;//等级
    public int series;//系列
    public int type;//类型
    public int scope;//范围
    public int action;//动作

    public int ce;//耗能
    public int maxUseCount;//最大击发数

    /**
     * Index order matches MagicCubeHelper.dataName and dataItem, so code can pick a stat by the
     * same index.
     */
    public float[] data = new float[6];//生命力、能量、攻击、防卸、敏捷、命中率

    /**
     * Fills identity, grade, cost, use count and image codes, but only the attack stat; the other
     * data entries keep their values.
     */
    public void setData(int index, int dbId, int mcId, int grade, float attack, int ce, int maxUseCount, String icoCode, String aniCode) {
        this.index = index;
        this.dbId = dbId;
        this.mcId = mcId;

        this.grade = grade;
        this.data[2] = attack;
        this.ce = ce;
        this.maxUseCount = maxUseCount;
        this.icoCode = icoCode;
        this.aniCode = aniCode;
    }

    /**
     * Overwrites all six stats, including any attack set by the other overload.
     */
    public void setData(float life, float energy, float attack, float defense, float agility, float hitRatio) {
        this.data[0] = life;
        this.data[1] = energy;
        this.data[2] = attack;
        this.data[3] = defense;
        this.data[4] = agility;
        this.data[5] = hitRatio;
    }

    public int getIndex(){
        return index;
    }

    public int getDbId(){
        return dbId;
    }

    /**
     * Returns the live array, so writes by the caller change this cube's stats.
     */
    public float[] getData(){
        return data;
    }

    public float getData(int i){
        return data[i];
    }

    public float getLife() {
        return this.data[0];
    }

    public float getEnergy() {
        return this.data[1];
    }

    public float getAttack() {
        return this.data[2];
    }

    public float getDefense() {
        return this.data[3];
    }

    public float getAgility() {
        return this.data[4];
    }

    public float getHitRatio() {
        return this.data[5];
    }

    public boolean isWait() {
        return this.isNew && !this.isWar && !this.isOver;
    }

    /**
     * After setWar, isNew stays false here, so a finished cube does not count as waiting until
     * setWait resets all three flags.
     */
    public void setOver() {
        this.isWar = false;
        this.isOver = true;
    }

    public void setWar() {
        this.isNew = false;
        this.isWar = true;
    }

    public void setWait() {
        this.isNew = true;
        this.isWar = false;
        this.isOver = false;
    }


}
