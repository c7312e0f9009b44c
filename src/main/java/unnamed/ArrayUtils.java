/*
 * Linear search that returns the index of the first element equal to value, or -1 when absent or
 * when the array is null or empty.
 */
package unnamed;

public class ArrayUtils {
    public static int indexOf(int[] arr,int value){
        if(arr ==null || arr.length <1){
            return -1;
        }


        for (int i = 0; i < arr.length; i++) {
            if(arr[i] == value){
                return i;
            }

        }
        return -1;
    }
}
