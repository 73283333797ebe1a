/*
 * Gives each notary storage kind a fixed integer code, 1 through 5, read through getTy.
 */
package cn.bravarex.chain.simplesdk.model.enums;

public enum StorageEnum {
    ContentOnlyNotaryStorage(1),
	HashOnlyNotaryStorage(2),
	LinkNotaryStorage(3),
	EncryptNotaryStorage(4),
	EncryptShareNotaryStorage(5),;
	
	private int ty;
	
	StorageEnum(int ty){
		this.ty = ty;
	}

	public int getTy() {
		return ty;
	}
}
