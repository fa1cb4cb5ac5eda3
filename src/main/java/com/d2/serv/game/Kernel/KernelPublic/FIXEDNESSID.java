/*
 * Identifies an object by three int fields compared by value: instances with equal index, tier and
 * serial are equal and hash alike, so they can serve as hash keys, and an all-zero instance counts
 * as null.
 */
package com.d2.serv.game.Kernel.KernelPublic;

// 唯一id
public class FIXEDNESSID {
    public int m_Index = 0; // 索引
    public int m_Tier = 0; // 代
    public int m_Serial = 0; // 序号

    /**
     * Package-private, so only code in this package can create one; a new instance starts
     * all-zero, which IsNull reports as null.
     */
    FIXEDNESSID() {
    }

    /**
     * 克隆
     */
    public FIXEDNESSID Clone() {
        FIXEDNESSID temp = new FIXEDNESSID();
        temp.m_Index = this.m_Index;
        temp.m_Tier = this.m_Tier;
        temp.m_Serial = this.m_Serial;
        return temp;
    }

    public boolean IsNull() {
        return this.m_Index == 0 && this.m_Tier == 0 && this.m_Serial == 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof FIXEDNESSID)) {
            return false;
        }
        final FIXEDNESSID temp = (FIXEDNESSID) obj;
        return temp.m_Index == this.m_Index && temp.m_Tier == this.m_Tier && temp.m_Serial == this.m_Serial;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, e.g. index 1, tier 2, serial 3 gives (1*31+2)*31+3
        // = 1026.
        int result = this.m_Index;
        result = 31 * result + this.m_Tier;
        result = 31 * result + this.m_Serial;
        return result;
    }

    /**
     * 克隆（重写Object.clone）
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds the copy directly instead of calling super.clone, so it works although the class
        // does not implement Cloneable.
        FIXEDNESSID temp = new FIXEDNESSID();
        temp.m_Index = this.m_Index;
        temp.m_Tier = this.m_Tier;
        temp.m_Serial = this.m_Serial;
        return temp;
    }

    @Override
    public String toString() {
        return "FIXEDNESSID{" +
                "m_Index=" + m_Index +
                ", m_Tier=" + m_Tier +
                ", m_Serial=" + m_Serial +
                '}';
    }
}
