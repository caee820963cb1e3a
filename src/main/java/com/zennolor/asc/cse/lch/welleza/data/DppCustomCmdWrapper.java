/*
 * Moves a DppCommand across a Parcel as its type code followed by its payload bytes. Reading
 * rebuilds the command from the type and feeds the bytes to its parse.
 */
package com.zennolor.asc.cse.lch.welleza.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;

/**
 * DPPコマンドをバインダー越しに受け渡すためのラッパー。
 */
public class DppCustomCmdWrapper implements Parcelable {

	public static final Parcelable.Creator<DppCustomCmdWrapper> CREATOR = new Parcelable.Creator<DppCustomCmdWrapper>() {
		@Override
		public DppCustomCmdWrapper createFromParcel(final Parcel in) {
			return new DppCustomCmdWrapper(in);
		}

		@Override
		public DppCustomCmdWrapper[] newArray(final int size) {
			return new DppCustomCmdWrapper[size];
		}
	};

	/** コマンド */
	private DppCommand command;

	public DppCustomCmdWrapper(DppCommand command) {
		this.command = command;
	}

	private DppCustomCmdWrapper(final Parcel parcel) {
		// Reads in the same order that writeToParcel writes: the type byte first, then the byte
		// array.
		final CommandType type = CommandType.fromCode(parcel.readByte());
		final byte[] bytes = parcel.createByteArray();
		command = type.createCommand();
		command.parse(bytes);
	}

	public DppCommand getCommand() {
		return command;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeByte(command.getType().getCode());
		// The toBytes output goes in unchanged, so a command must be fully set before it is
		// written.
		parcel.writeByteArray(command.toBytes());
	}
}
