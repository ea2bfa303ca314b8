/*
 * Associates a key with a VData value, and each array method passes straight through to that value
 * and returns its result unchanged. The copy constructor shares the key string and builds a new
 * VData from the other slot's data.
 */
package app.query;

import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class VariableSlot {
   public String key = "";
   public VData data = new VData();

   public VariableSlot() {
   }

   public VariableSlot(VariableSlot other) {
      this.key = other.key;
      this.data = new VData(other.data);
   }

   public boolean resizeArray(CWordArray type, int size) {
      return this.data.SetArraySize(type, size);
   }

   public boolean setArray(VArray array, boolean flag) {
      return this.data.SetArray(array, flag);
   }

   public int getArraySize(CWordArray indices) {
      return this.data.GetArraySize(indices);
   }

   public VData getArrayElement(CWordArray indices) {
      return this.data.GetArrayData(indices);
   }

   public boolean isArray() {
      return this.data.IsArray();
   }

   public void setValue(VData value) {
      this.data.operatorSet(value);
   }

   public boolean setArrayElement(CWordArray indices, VData value) {
      return this.data.SetArrayData(indices, value);
   }
}
