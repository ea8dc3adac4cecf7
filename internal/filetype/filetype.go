// Package filetype gives the file type code of a file name's extension.
package filetype

import (
	"path"
	"strings"
)

var exts = map[string]int64{}

func init() {
	for t, list := range map[int64]string{1: "jpg jpeg png gif bmp heic webp", 2: "mp4 mov avi mkv 3gp", 4: "mp3 wav aac flac m4a ogg"} {
		for _, e := range strings.Fields(list) {
			exts["."+e] = t
		}
	}
}

// Of is 1 for a photo, 2 a video, 4 audio and 3 (a document) for anything else.
func Of(name string) int64 {
	if t, ok := exts[strings.ToLower(path.Ext(name))]; ok {
		return t
	}
	return 3
}
